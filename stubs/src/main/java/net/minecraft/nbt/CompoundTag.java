/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.nbt.CompoundTag, only the members this mod and the stand-ins call (typed values by key, binary NBT). */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    public CompoundTag() {
        this(new HashMap<>());
    }

    protected CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            Tag t = e.getValue();
            out.writeByte(t.m_7060_());
            if (t.m_7060_() != TAG_END) {
                out.writeUTF(e.getKey());
                t.m_6434_(out);
            }
        }
        out.writeByte(TAG_END);
    }

    @Override public byte m_7060_() { return TAG_COMPOUND; }

    /** isEmpty */
    public boolean m_128456_() { return tags.isEmpty(); }

    /** put: returns the previous tag. */
    @Nullable public Tag m_128365_(String key, Tag value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }
    /** putInt */
    public void m_128405_(String key, int v) { tags.put(key, IntTag.m_128679_(v)); }
    /** putLong */
    public void m_128356_(String key, long v) { tags.put(key, LongTag.m_128882_(v)); }
    /** putString */
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }
    /** putBoolean */
    public void m_128379_(String key, boolean v) { tags.put(key, ByteTag.m_128273_(v)); }
    /** putUUID: four ints, as NbtUtils.createUUID. */
    public void m_128362_(String key, UUID v) { tags.put(key, NbtUtils.m_129226_(v)); }

    /** getTagType: 0 when absent. */
    public byte m_128435_(String key) {
        Tag t = tags.get(key);
        return t == null ? TAG_END : t.m_7060_();
    }
    /** contains(key) */
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    /** contains(key, type): 99 matches any numeric type. */
    public boolean m_128425_(String key, int type) {
        int t = m_128435_(key);
        if (t == type) return true;
        if (type != TAG_ANY_NUMERIC) return false;
        return t == TAG_BYTE || t == TAG_INT || t == TAG_LONG;
    }
    /** hasUUID */
    public boolean m_128403_(String key) {
        Tag t = tags.get(key);
        return t != null && t.m_7060_() == TAG_INT_ARRAY && ((IntArrayTag) t).m_128648_().length == 4;
    }
    /** getUUID: throws when the key holds no UUID, as Minecraft does. */
    public UUID m_128342_(String key) { return NbtUtils.m_129233_(tags.get(key)); }

    private NumericTag numeric(String key) {
        return m_128425_(key, TAG_ANY_NUMERIC) ? (NumericTag) tags.get(key) : null;
    }
    /** getByte */
    public byte m_128445_(String key) { NumericTag n = numeric(key); return n == null ? 0 : n.m_7063_(); }
    /** getInt */
    public int m_128451_(String key) { NumericTag n = numeric(key); return n == null ? 0 : n.m_7047_(); }
    /** getLong */
    public long m_128454_(String key) { NumericTag n = numeric(key); return n == null ? 0L : n.m_7046_(); }
    /** getBoolean */
    public boolean m_128471_(String key) { return m_128445_(key) != 0; }
    /** getString: "" when absent or not a string. */
    public String m_128461_(String key) { return m_128425_(key, TAG_STRING) ? tags.get(key).m_7916_() : ""; }
    /** getCompound: a new empty tag (not stored) when absent. */
    public CompoundTag m_128469_(String key) { return m_128425_(key, TAG_COMPOUND) ? (CompoundTag) tags.get(key) : new CompoundTag(); }
    /** getList(key, element type): an empty list when absent or of another element type. */
    public ListTag m_128437_(String key, int type) {
        if (m_128435_(key) == TAG_LIST) {
            ListTag list = (ListTag) tags.get(key);
            if (list.isEmpty() || list.m_7264_() == type) return list;
        }
        return new ListTag();
    }

    /** remove */
    public void m_128473_(String key) { tags.remove(key); }

    /** copy (deep) */
    @Override
    public CompoundTag m_6426_() {
        Map<String, Tag> copy = new HashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.m_6426_()));
        return new CompoundTag(copy);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (String key : new java.util.TreeSet<>(tags.keySet())) {
            if (sb.length() != 1) sb.append(',');
            // Keys are printed bare here, while Minecraft's SNBT quotes any key holding characters
            // other than letters, digits, '.', '_', '+' and '-'.
            sb.append(key).append(':').append(tags.get(key));
        }
        return sb.append('}').toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CompoundTag t && tags.equals(t.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
