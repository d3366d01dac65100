/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.nbt.DoubleTag, only the members this mod and the stand-ins call. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    /** valueOf */
    public static DoubleTag m_128500_(double data) {
        return new DoubleTag(data);
    }

    @Override public void m_6434_(DataOutput out) throws IOException { out.writeDouble(data); }
    @Override public byte m_7060_() { return TAG_DOUBLE; }
    @Override public DoubleTag m_6426_() { return this; }
    @Override public long m_7046_() { return (long) Math.floor(data); }
    @Override public int m_7047_() { return (int) Math.floor(data); }
    @Override public double m_7061_() { return data; }
    @Override public Number m_8103_() { return data; }
    @Override public String toString() { return data + "d"; }
}
