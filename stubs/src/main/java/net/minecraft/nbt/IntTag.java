/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.nbt.IntTag, only the members this mod and the stand-ins call. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    /** valueOf */
    public static IntTag m_128679_(int data) {
        // This allocates a new tag on every call, while Minecraft's IntTag.valueOf reuses cached
        // instances for -128 to 1024.
        return new IntTag(data);
    }

    @Override public void m_6434_(DataOutput out) throws IOException { out.writeInt(data); }
    @Override public byte m_7060_() { return TAG_INT; }
    @Override public IntTag m_6426_() { return this; }
    @Override public long m_7046_() { return (long) data; }
    @Override public int m_7047_() { return (int) data; }
    @Override public Number m_8103_() { return data; }
    @Override public String toString() { return data + ""; }
}
