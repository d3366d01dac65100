/*
 * Reads a JSON config file of entity type ids into two immutable sets, pets and ignored, and
 * publishes them together as one record. load() parses the file and swaps in a new record. pets()
 * and ignored() read whichever record is current, so a caller sees both sets from the same load.
 * ids() turns each array into ResourceLocations and drops bad entries one by one, logging each.
 */
package com.telvovel.effectiveinstruments.data;

import com.telvovel.effectiveinstruments.EffectiveInstrumentsMod;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The entity classification data that aura targeting reads, from
 * {@code config/effective_instruments/entity_classification.json}:
 * <pre>{"pets": ["&lt;entity type&gt;", …], "ignored": ["&lt;entity type&gt;", …]}</pre>
 * {@code pets} are entity types that count as pets beyond vanilla ownable creatures; {@code ignored} are immune to
 * every aura. Bare ids mean {@code minecraft:}. Reloaded with every aura-data rebuild; a missing file means no
 * classifications.
 */
public final class EntityClassificationLoader {

    /**
     * Both sets sit in one immutable record so that one assignment replaces them together.
     */
    private record Data(Set<ResourceLocation> pets, Set<ResourceLocation> ignored) {}

    /**
     * volatile so that a reader on another thread sees the newest record after load(). It starts
     * empty, so queries made before any load find nothing.
     */
    private static volatile Data data = new Data(Set.of(), Set.of());

    private EntityClassificationLoader() {}

    public static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("effective_instruments").resolve("entity_classification.json");
    }

    /**
     * Reads the file again. Never throws: a file that cannot be read keeps the previous data, an invalid id is
     * left out; both are logged.
     */
    public static void load() {
        try {
            Path file = file();
            if (!Files.exists(file)) {
                // A missing file clears both sets. A file that fails to parse keeps the previous
                // ones instead.
                data = new Data(Set.of(), Set.of());
                return;
            }
            JsonElement el = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
            // Throwing here sends a top-level array or primitive to the catch below, which leaves
            // the previous record in place.
            if (!el.isJsonObject()) throw new IllegalStateException("not a JSON object");
            JsonObject root = el.getAsJsonObject();
            // Both lists are built before the single write, so a failure while reading either one
            // leaves data untouched.
            data = new Data(ids(root, "pets"), ids(root, "ignored"));
        } catch (Exception e) {
            EffectiveInstrumentsMod.LOGGER.error("Entity classifications {}: unreadable ({}) — keeping the previous data",
                    file(), e.toString());
        }
    }

    /** Entity types that count as pets beyond vanilla ownable creatures. */
    public static Set<ResourceLocation> pets() { return data.pets(); }

    /** Entity types no aura ever targets. */
    public static Set<ResourceLocation> ignored() { return data.ignored(); }

    private static Set<ResourceLocation> ids(JsonObject root, String key) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        JsonElement list = root.get(key);
        // An absent key or a value that is not an array gives an empty set, not an error.
        if (list == null || !list.isJsonArray()) return Set.of();
        for (JsonElement e : list.getAsJsonArray()) {
            // A non-primitive entry, such as a nested object, becomes the empty string and is
            // rejected below.
            String raw = e.isJsonPrimitive() ? e.getAsString().trim() : "";
            // An id without a colon gets the default namespace: "cat" becomes "minecraft:cat",
            // while "somemod:cat" stays as it is.
            String id = raw.indexOf(':') < 0 ? "minecraft:" + raw : raw;
            // The empty check is needed because an empty raw would otherwise become "minecraft:"
            // and be tested in that form.
            if (raw.isEmpty() || !ResourceLocation.m_135830_(id)) {
                EffectiveInstrumentsMod.LOGGER.warn("Entity classifications {}: '{}' is not a valid entity type id — left out",
                        key, e);
                continue;
            }
            // Duplicates collapse in the set, so an id listed twice is added once.
            out.add(new ResourceLocation(id));
        }
        // Returns an unmodifiable copy, so callers of pets() and ignored() cannot change the
        // published sets.
        return Set.copyOf(out);
    }
}
