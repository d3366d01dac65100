/* Stand-in for Forge 47 (not Forge): net.minecraftforge.registries.IForgeRegistry, a registry of ids to objects. */
package net.minecraftforge.registries;

import java.util.Collection;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Forge's interface has many more methods, such as getEntries.
 */
public interface IForgeRegistry<V> extends Iterable<V> {
    void register(ResourceLocation key, V value);

    boolean containsKey(ResourceLocation key);

    /** The object, or the registry's default (air for items) or null when the id is unknown. */
    @Nullable
    V getValue(ResourceLocation key);

    @Nullable
    ResourceLocation getKey(V value);

    Collection<V> getValues();
}
