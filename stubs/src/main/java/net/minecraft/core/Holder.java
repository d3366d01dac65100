/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.core.Holder, only the members this mod and the stand-ins call (a value, with its registry key and tags when registered). */
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Here a Reference gets its key and value when it is built, while Minecraft's Reference can start
 * unbound and throws if read before binding.
 */
public interface Holder<T> {
    /** value */
    T m_203334_();

    /** is(tag): whether the registered element is in the tag (as last bound by a data-pack load). */
    boolean m_203656_(TagKey<T> tag);

    /** unwrapKey */
    Optional<ResourceKey<T>> m_203543_();

    /** direct: a holder of an unregistered value. */
    static <T> Holder<T> m_205709_(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override public T m_203334_() { return value; }
        @Override public boolean m_203656_(TagKey<T> tag) { return false; }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.empty(); }
        @Override public String toString() { return "Direct{" + value + "}"; }
    }

    /** A registered element: its key, value and the tags it is in. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private volatile Set<TagKey<T>> tags = Set.of();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /** key */
        public ResourceKey<T> m_205785_() { return key; }

        @Override public T m_203334_() { return value; }
        @Override public boolean m_203656_(TagKey<T> tag) { return tags.contains(tag); }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }

        /** Host helper (bindTags): the tags this element is in. */
        public void bindTags(Set<TagKey<T>> tags) {
            this.tags = Set.copyOf(tags);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
