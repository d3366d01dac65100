/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.item.ItemStack, only the members this mod, the stand-ins and the console host call. */
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(@Nullable ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = this.item == null ? 0 : count;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.AIR || count <= 0;
    }

    /** getItem */
    public Item m_41720_() {
        return m_41619_() ? Items.AIR : item;
    }

    /** is(tag) */
    public boolean m_204117_(TagKey<Item> key) {
        return m_41720_().m_204114_().m_203656_(key);
    }

    /** getCount */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** shrink */
    public void m_41774_(int n) {
        this.count -= n;
    }

    /** hasTag */
    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128456_();
    }

    /** getTag */
    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** getTagElement(key) */
    @Nullable
    public CompoundTag m_41737_(String key) {
        return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null;
    }

    /** getOrCreateTagElement(key) */
    public CompoundTag m_41698_(String key) {
        if (tag != null && tag.m_128425_(key, 10)) return tag.m_128469_(key);
        CompoundTag child = new CompoundTag();
        m_41784_().m_128365_(key, child);
        return child;
    }

    /** removeTagKey(key) */
    public void m_41749_(String key) {
        if (tag != null && tag.m_128441_(key)) {
            tag.m_128473_(key);
            if (tag.m_128456_()) tag = null;
        }
    }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    /** getBaseRepairCost ("RepairCost" in the tag) */
    public int m_41610_() {
        return tag != null && tag.m_128425_("RepairCost", 3) ? tag.m_128451_("RepairCost") : 0;
    }

    /** setRepairCost */
    public void m_41742_(int cost) {
        m_41784_().m_128405_("RepairCost", cost);
    }

    /** getHoverName: the custom name in display.Name, else the item's name */
    public Component m_41786_() {
        CompoundTag display = m_41737_("display");
        if (display != null && display.m_128425_("Name", 8)) {
            // A Name that parses to null stays in the tag here, and a parse failure is not caught.
            // Minecraft removes the bad Name in both cases and falls back to the item's name.
            Component custom = Component.Serializer.m_130701_(display.m_128461_("Name"));
            if (custom != null) return custom;
        }
        return m_41720_().m_7626_(this);
    }

    /** setHoverName(name), null clears it */
    public ItemStack m_41714_(@Nullable Component name) {
        if (name != null) {
            m_41698_("display").m_128359_("Name", Component.Serializer.m_130703_(name));
        } else {
            m_41787_();
        }
        return this;
    }

    /** resetHoverName */
    public void m_41787_() {
        CompoundTag display = m_41737_("display");
        if (display != null) {
            display.m_128473_("Name");
            if (display.m_128456_()) m_41749_("display");
        }
    }

    /** hasCustomHoverName */
    public boolean m_41788_() {
        CompoundTag display = m_41737_("display");
        return display != null && display.m_128425_("Name", 8);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
