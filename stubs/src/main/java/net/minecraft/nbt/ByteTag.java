/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.nbt.ByteTag, only the members this mod and the stand-ins call. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);

    /** valueOf(boolean) */
    public static ByteTag m_128273_(boolean b) {
        return b ? ONE : ZERO;
    }

    /** valueOf */
    public static ByteTag m_128266_(byte data) {
        // This allocates a new tag on every call, while Minecraft's ByteTag.valueOf returns one of
        // 256 cached instances.
        return new ByteTag(data);
    }

    @Override public void m_6434_(DataOutput out) throws IOException { out.writeByte(data); }
    @Override public byte m_7060_() { return TAG_BYTE; }
    @Override public ByteTag m_6426_() { return this; }
    @Override public long m_7046_() { return (long) data; }
    @Override public int m_7047_() { return (int) data; }
    @Override public Number m_8103_() { return data; }
    @Override public String toString() { return data + "b"; }
}
