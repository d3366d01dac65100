/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.core.Registry, only the members this mod and the stand-ins call (ids to values and back, holders with tags). */
package net.minecraft.core;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    /** key: the registry's own key (e.g. minecraft:item). */
    ResourceKey<? extends Registry<T>> m_123023_();

    /** getKey(value): its id, or null when not registered. */
    @Nullable ResourceLocation m_7981_(T value);

    /** get(id): the value, or null. */
    @Nullable T m_7745_(@Nullable ResourceLocation id);

    /** wrapAsHolder(value): the registered holder, or a direct holder for an unregistered value. */
    Holder<T> m_263177_(T value);

    /** register(registry, id, value): adds the value under the id and returns it. */
    static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }

}
