/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.core.MappedRegistry, a registry kept in insertion order; its elements' tags are bound by the data-pack load. */
package net.minecraft.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * This stub accepts a registration at any time, while Minecraft's MappedRegistry throws on a
 * registration after it is frozen.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Host helper (register): adds a value; an id or value registered twice is an error, as in Minecraft. */
    public synchronized Holder.Reference<T> register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.m_135782_());
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.m_135782_());
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.m_135785_(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    @Nullable
    @Override
    public synchronized ResourceLocation m_7981_(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.m_205785_().m_135782_();
    }

    @Nullable
    @Override
    public synchronized T m_7745_(@Nullable ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref == null ? null : ref.m_203334_();
    }

    @Override
    public synchronized Holder<T> m_263177_(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.m_205709_(value);
    }

    @Override
    public synchronized Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::m_203334_).toList().iterator();
    }

    /**
     * Host helper (bindTags): replaces the tags of this registry, each tag with the values it holds
     * after its references are resolved; every holder learns its tags.
     */
    public synchronized void bindTags(Map<TagKey<T>, ? extends Collection<T>> newTags) {
        Map<T, Set<TagKey<T>>> perValue = new IdentityHashMap<>();
        newTags.forEach((tag, values) -> {
            for (T v : values) perValue.computeIfAbsent(v, x -> new HashSet<>()).add(tag);
        });
        for (Holder.Reference<T> ref : byId.values()) {
            ref.bindTags(perValue.getOrDefault(ref.m_203334_(), Set.of()));
        }
    }

    @Override
    public String toString() {
        return "Registry[" + key.m_135782_() + "]";
    }
}
