/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.tags.TagLoader, reads the tag files of one registry from every data pack and resolves them (replace, #tag references, optional entries). The host runs it at each data-pack load for items, entity types and mob effects and binds the result. */
package net.minecraft.tags;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class TagLoader<T> {
    private final Function<ResourceLocation, Optional<? extends T>> idToValue;
    private final String directory;

    public TagLoader(Function<ResourceLocation, Optional<? extends T>> idToValue, String directory) {
        this.idToValue = idToValue;
        this.directory = directory;
    }

    /** One entry of a tag file: an element id or a #tag reference, required or not. */
    private record Entry(ResourceLocation id, boolean tag, boolean required) {}

    /** loadAndBuild: tag id to the values it holds. A tag with a missing required entry is left out (logged). */
    public Map<ResourceLocation, Collection<T>> m_203898_(ResourceManager manager) {
        Map<ResourceLocation, List<Entry>> raw = load(manager);
        Map<ResourceLocation, Collection<T>> built = new LinkedHashMap<>();
        for (ResourceLocation id : raw.keySet()) {
            build(id, raw, built, new HashSet<>());
        }
        built.values().removeIf(v -> v == null);
        return built;
    }

    /** Host helper: the same, keyed by TagKey of the given registry. */
    public Map<TagKey<T>, Collection<T>> loadAndBuildKeys(ResourceManager manager, ResourceKey<? extends Registry<T>> registry) {
        Map<TagKey<T>, Collection<T>> out = new LinkedHashMap<>();
        m_203898_(manager).forEach((id, values) -> out.put(TagKey.m_203882_(registry, id), values));
        return out;
    }

    private Map<ResourceLocation, List<Entry>> load(ResourceManager manager) {
        Map<ResourceLocation, List<Entry>> out = new LinkedHashMap<>();
        String prefix = directory + "/";
        manager.m_214160_(directory, rl -> rl.m_135815_().endsWith(".json")).forEach((file, stack) -> {
            String path = file.m_135815_();
            ResourceLocation tagId = new ResourceLocation(file.m_135827_(),
                    path.substring(prefix.length(), path.length() - ".json".length()));
            List<Entry> entries = out.computeIfAbsent(tagId, k -> new ArrayList<>());
            for (Resource r : stack) {
                try (Reader reader = r.m_215508_()) {
                    JsonObject o = JsonParser.parseReader(reader).getAsJsonObject();
                    if (o.has("replace") && o.get("replace").getAsBoolean()) entries.clear();
                    JsonArray values = o.getAsJsonArray("values");
                    for (JsonElement v : values) entries.add(parseEntry(v));
                } catch (Exception e) {
                    // Read errors go to System.err here; the game reports them through its logger.
                    System.err.println("[TagLoader] Couldn't read tag list " + tagId + " from " + file
                            + " in data pack " + r.m_215506_() + ": " + e);
                }
            }
        });
        return out;
    }

    private static Entry parseEntry(JsonElement v) {
        String text;
        boolean required = true;
        if (v.isJsonObject()) {
            JsonObject o = v.getAsJsonObject();
            text = o.get("id").getAsString();
            if (o.has("required")) required = o.get("required").getAsBoolean();
        } else {
            text = v.getAsString();
        }
        boolean tag = text.startsWith("#");
        return new Entry(new ResourceLocation(tag ? text.substring(1) : text), tag, required);
    }

    /** Builds one tag (memoised in built; null marks a failed tag). Returns null on failure. */
    private Collection<T> build(ResourceLocation id, Map<ResourceLocation, List<Entry>> raw,
                                Map<ResourceLocation, Collection<T>> built, Set<ResourceLocation> visiting) {
        if (built.containsKey(id)) return built.get(id);
        if (!raw.containsKey(id) || !visiting.add(id)) {
            return null;
        }
        Set<T> values = new LinkedHashSet<>();
        List<String> missing = new ArrayList<>();
        for (Entry e : raw.get(id)) {
            if (e.tag()) {
                Collection<T> ref = build(e.id(), raw, built, visiting);
                if (ref != null) values.addAll(ref);
                else if (e.required()) missing.add("#" + e.id());
            } else {
                Optional<? extends T> v = idToValue.apply(e.id());
                if (v.isPresent()) values.add(v.get());
                else if (e.required()) missing.add(e.id().toString());
            }
        }
        visiting.remove(id);
        if (!missing.isEmpty()) {
            System.err.println("[TagLoader] Couldn't load tag " + id + " (" + directory + ") as it is missing following references: " + String.join(", ", missing));
            built.put(id, null);
            return null;
        }
        built.put(id, values);
        return values;
    }
}
