/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.item.Item, only the members this mod, the stand-ins and the console host call. */
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    /** BY_BLOCK: the item of each block that has one (filled by BlockItem) */
    public static final java.util.Map<net.minecraft.world.level.block.Block, Item> f_41373_ = new java.util.HashMap<>();

    private String descriptionId;

    /**
     * The properties are ignored here, unlike Minecraft, where they set the maximum stack size,
     * durability and other settings of the item.
     */
    public Item(Properties properties) {
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    /** getDescriptionId: "item.<namespace>.<path>" of its registry id */
    public String m_5524_() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
            descriptionId = id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    /** getDescriptionId(stack) */
    public String m_5671_(ItemStack stack) {
        return m_5524_();
    }

    /** getDescription */
    public Component m_41466_() {
        return Component.m_237115_(m_5524_());
    }

    /** getName(stack) */
    public Component m_7626_(ItemStack stack) {
        return Component.m_237115_(m_5671_(stack));
    }

    /** Host-only (the data-pack load): binds the item tags on the item registry, where ItemStack.is(tag) reads them. */
    public static void bindTags(java.util.Map<net.minecraft.tags.TagKey<Item>, ? extends java.util.Collection<Item>> tags) {
        ((net.minecraft.core.MappedRegistry<Item>) BuiltInRegistries.f_257033_).bindTags(tags);
    }

    /** builtInRegistryHolder: this item's holder in the item registry (which knows its tags) */
    public Holder<Item> m_204114_() {
        return BuiltInRegistries.f_257033_.m_263177_(this);
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id == null ? "unregistered_item" : id.m_135815_();
    }

    public static class Properties {
        /** stacksTo */
        public Properties m_41487_(int max) {
            return this;
        }
    }
}
