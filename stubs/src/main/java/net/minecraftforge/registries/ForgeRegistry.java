/* Stand-in for Forge 47 (not Forge): net.minecraftforge.registries.ForgeRegistry, an insertion-ordered two-way map. Stand-ins (vanilla
 * objects, other mods' items) register with register(id, object); mods through DeferredRegister on RegisterEvent. */
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Each id and object is held once across two maps, and getValues keeps insertion order; unlike
 * Forge, register here has no frozen-registry check, so late registrations are accepted.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    @Nullable
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(ResourceLocation name, @Nullable ResourceLocation defaultKey) {
        this.name = name;
        this.defaultKey = defaultKey;
    }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        if (byKey.containsKey(key)) {
            throw new IllegalStateException("Duplicate registration " + key + " in " + name);
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Object already registered as " + byValue.get(value) + " in " + name);
        }
        byKey.put(key, value);
        byValue.put(value, key);
        // Forge's registries are backed by the vanilla ones: the same id and value there too.
        net.minecraft.core.registries.BuiltInRegistries.registerMirror(name, key, value);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation key) {
        return byKey.containsKey(key);
    }

    @Override
    @Nullable
    public synchronized V getValue(ResourceLocation key) {
        V v = byKey.get(key);
        return v == null && defaultKey != null ? byKey.get(defaultKey) : v;
    }

    @Override
    @Nullable
    public synchronized ResourceLocation getKey(V value) {
        ResourceLocation k = byValue.get(value);
        return k == null ? defaultKey : k;
    }

    @Override
    public synchronized Collection<V> getValues() {
        return Collections.unmodifiableList(new java.util.ArrayList<>(byKey.values()));
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + name + "]";
    }
}
