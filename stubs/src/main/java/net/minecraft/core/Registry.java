/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.core.Registry, only the members this mod and the stand-ins call (ids to values and back, holders with tags). */
package net.minecraft.core;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    /** getKey(value): its id, or null when not registered. */
    @Nullable ResourceLocation m_7981_(T value);

    /** get(id): the value, or null. */
    @Nullable T m_7745_(@Nullable ResourceLocation id);

    /** wrapAsHolder(value): the registered holder, or a direct holder for an unregistered value. */
    Holder<T> m_263177_(T value);

}
