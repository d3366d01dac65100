/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.nbt.StringTag, only the members this mod and the stand-ins call. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) {
        this.data = java.util.Objects.requireNonNull(data, "Null string not allowed");
    }

    /** valueOf */
    public static StringTag m_129297_(String data) {
        return new StringTag(data);
    }

    @Override public void m_6434_(DataOutput out) throws IOException { out.writeUTF(data); }
    @Override public byte m_7060_() { return TAG_STRING; }
    @Override public StringTag m_6426_() { return this; }
    /** getAsString: the raw string. */
    @Override public String m_7916_() { return data; }

    @Override
    public String toString() {
        // Always wraps the text in double quotes and escapes them, whereas Minecraft switches to
        // single quotes when the text holds a double quote and no single quote.
        return "\"" + data.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag t && data.equals(t.data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }
}
