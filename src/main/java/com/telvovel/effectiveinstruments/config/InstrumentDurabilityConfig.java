package com.telvovel.effectiveinstruments.config;

import com.telvovel.effectiveinstruments.aura.ShippedMappings;
import com.telvovel.effectiveinstruments.data.AuraDataSources;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Per-instrument durability + material-repair definitions. Each configured
 * instrument item declares its maximum durability, an optional repair
 * material, and how much durability one unit of that material restores.
 *
 * <p>Source precedence: datapack documents form the base, and the config file
 * {@code config/effective_instruments/instrument_durability.json} overrides
 * them per-item. Invalid rows are skipped and named; a repair material that
 * is not a registered item only disables material repair for that row.
 */
public final class InstrumentDurabilityConfig {

    /** Sanity ceiling on authored durability. */
    public static final int MAX_DURABILITY_CAP = 1_000_000;

    /** One instrument's durability + repair definition. */
    public record Entry(int maxDurability, @Nullable ResourceLocation repairMaterial, int repairPerUnit) {}

    /** Active entries, keyed by instrument item id. */
    private static volatile Map<ResourceLocation, Entry> ENTRIES = Map.of();

    /** Per-item source label (empty after a client sync). */
    private static volatile Map<ResourceLocation, String> SOURCES = Map.of();

    private InstrumentDurabilityConfig() {}

    /** The config file itself — the drop-in local override surface. */
    public static Path getFile() {
        return FMLPaths.CONFIGDIR.get().resolve("effective_instruments/instrument_durability.json");
    }

    /** Result of an assembly, made live through {@link #publish}. */
    public record Candidate(Map<ResourceLocation, Entry> entries, Map<ResourceLocation, String> sources) {}

    /**
     * Build a composed result: every datapack document contributes rows of
     * its {@code "instruments"} object ({@code "<id>": {"maxDurability",
     * "repairMaterial", "repairPerUnit"}}) in load order, then the config file
     * (when {@code includeConfig}) layers per-item over that. Item ids without
     * a namespace default to {@code minecraft}; repair materials are validated
     * against the item registry too. Invalid rows are skipped and appended to
     * problems, overrides to notes.
     */
    public static Candidate assemble(boolean includeConfig, List<String> problems, List<String> notes) {
        // Keys stay as namespaced strings until the end. Insertion order records where an item
        // first appeared, and a later override replaces the value but keeps that position.
        Map<String, Entry> acc = new LinkedHashMap<>();
        Map<String, String> src = new LinkedHashMap<>();
        for (AuraDataSources.Doc doc : AuraDataSources.documents(AuraDataSources.Kind.DURABILITY)) {
            // Documents without JSON are skipped without adding a problem. An unparsable config
            // file, by contrast, is reported.
            if (doc.json() == null) continue;
            applyDocument(AuraDataSources.object(doc), "datapack " + doc.label(),
                    acc, src, problems, notes);
        }
        if (includeConfig) {
            Path file = getFile();
            if (Files.exists(file)) {
                String source = "config " + file.getFileName();
                try {
                    JsonElement el = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
                    // A top-level value that is not an object is passed as null, so applyDocument
                    // reports it and the datapack rows stay intact.
                    applyDocument(el.isJsonObject() ? el.getAsJsonObject() : null,
                            source, acc, src, problems, notes);
                } catch (IOException | JsonParseException | IllegalStateException e) {
                    problems.add(source + ": unreadable (" + e.getMessage() + ") — file ignored");
                }
            }
        }
        Map<ResourceLocation, Entry> out = new LinkedHashMap<>();
        Map<ResourceLocation, String> outSrc = new LinkedHashMap<>();
        for (Map.Entry<String, Entry> e : acc.entrySet()) {
            // Every key in acc already passed the validity check in applyDocument, so building the
            // ResourceLocation here cannot reject it.
            ResourceLocation rl = new ResourceLocation(e.getKey());
            out.put(rl, e.getValue());
            outSrc.put(rl, src.get(e.getKey()));
        }
        return new Candidate(
                Collections.unmodifiableMap(out), Collections.unmodifiableMap(outSrc));
    }

    static void applyDocument(@Nullable JsonObject root, String source,
            Map<String, Entry> acc, Map<String, String> src,
            List<String> problems, List<String> notes) {
        if (root == null) { problems.add(source + ": not a JSON object — file ignored"); return; }
        JsonElement instruments = root.get("instruments");
        if (instruments == null || !instruments.isJsonObject()) {
            problems.add(source + ": missing 'instruments' object — file ignored");
            return;
        }
        for (Map.Entry<String, JsonElement> e : instruments.getAsJsonObject().entrySet()) {
            // A bare id is namespaced, so "lute" becomes "minecraft:lute". Both spellings then
            // share one slot, and the later one wins even within a single document.
            String key = e.getKey().indexOf(':') < 0 ? "minecraft:" + e.getKey() : e.getKey();
            if (!ResourceLocation.m_135830_(key)) {
                problems.add(source + ": '" + e.getKey() + "' is not a valid item id — row skipped");
                continue;
            }
            if (!e.getValue().isJsonObject()) {
                problems.add(source + ": '" + key + "' must be an object — row skipped");
                continue;
            }
            String error = null;
            Entry parsed = null;
            try {
                parsed = parseRow(e.getValue().getAsJsonObject(), key, source, problems);
            } catch (IllegalArgumentException ex) {
                error = ex.getMessage();
            }
            // A bad row never removes an earlier valid row for the same item. The earlier row
            // stays live and is named in the message.
            if (parsed == null) {
                String kept = acc.containsKey(key) ? " (keeping the row from " + src.get(key) + ")" : "";
                problems.add(source + ": '" + key + "' "
                        + (error != null ? error : "is invalid") + " — row skipped" + kept);
                continue;
            }
            // This only applies when a datapack already supplied the item. The datapack's row and
            // source label are kept. Without an existing row, the copy is still added normally.
            if (source.startsWith("config ") && acc.containsKey(key) && isShippedDefault(key, parsed)) {
                // The config carries a copy of a built-in row that is already
                // provided: identical data is not an override — stay silent.
                continue;
            }
            // No override note is written when the same source redefines a key, for example after
            // bare-id normalisation.
            if (acc.containsKey(key) && !src.get(key).equals(source)) {
                notes.add("durability '" + key + "': " + source + " overrides " + src.get(key));
            }
            acc.put(key, parsed);
            src.put(key, source);
        }
    }

    /** Parses one row; invalid fields throw {@link IllegalArgumentException}. */
    private static @Nullable Entry parseRow(JsonObject obj, String key, String source, List<String> problems) {
        int max;
        if (obj.has("maxDurability")) {
            max = requireInt(obj.get("maxDurability"), "maxDurability");
        } else {
            max = EIServerConfig.getDurabilityDefaultMaxSafe(); // configured default
        }
        // This check also covers the configured default, so a default below 1 rejects every row
        // that omits maxDurability. The minimum is enforced before the cap clamp.
        if (max < 1) throw new IllegalArgumentException("maxDurability must be at least 1");
        if (max > MAX_DURABILITY_CAP) {
            problems.add(source + ": '" + key + "' maxDurability " + max + " clamped to " + MAX_DURABILITY_CAP);
            max = MAX_DURABILITY_CAP;
        }

        ResourceLocation material = null;
        if (obj.has("repairMaterial")) {
            JsonElement m = obj.get("repairMaterial");
            if (!m.isJsonPrimitive() || !m.getAsJsonPrimitive().isString()) {
                throw new IllegalArgumentException("repairMaterial must be a string");
            }
            String raw = m.getAsString();
            // An empty string means no repair material and is not reported as a problem.
            if (!raw.isEmpty()) {
                if (!ResourceLocation.m_135830_(raw)) {
                    throw new IllegalArgumentException("repairMaterial '" + raw + "' is not a valid item id");
                }
                ResourceLocation candidate = new ResourceLocation(raw);
                // An unregistered material keeps the row but leaves material null.
                if (!ForgeRegistries.ITEMS.containsKey(candidate)) {
                    problems.add(source + ": '" + key + "' repair material '" + raw
                            + "' is not a registered item — material repair disabled for it");
                } else {
                    material = candidate;
                }
            }
        }

        // Examples: a max of 100 defaults to 20 per unit, and a max of 3 defaults to 0, which is
        // then raised to 1.
        int perUnit = obj.has("repairPerUnit")
                ? requireInt(obj.get("repairPerUnit"), "repairPerUnit")
                : (max / 5); // default: one material unit repairs 20% of the pool
        // The result is clamped silently to [1, max]. With a max of 200, a value of 500 becomes
        // 200 and a value of -4 becomes 1.
        perUnit = Math.max(1, Math.min(perUnit, max));
        return new Entry(max, material, perUnit);
    }

    private static int requireInt(JsonElement el, String field) {
        if (!el.isJsonPrimitive() || !((JsonPrimitive) el).isNumber()) {
            throw new IllegalArgumentException(field + " must be an integer");
        }
        // 5.0 is accepted and 5.5 is rejected. NaN fails the rint comparison. The range test
        // before the cast stops out-of-range values from silently saturating.
        double d = el.getAsDouble();
        if (d != Math.rint(d) || d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(field + " must be an integer");
        }
        return (int) d;
    }

    /** True when a config row equals the built-in row for the item — a shipped-file copy, not an override. */
    private static boolean isShippedDefault(String key, Entry e) {
        // Looked up by the normalised key. A null material is compared as "", matching a built-in
        // row that has no material.
        ShippedMappings.DurabilityRow r = ShippedMappings.durability().get(key);
        if (r == null) return false;
        String material = e.repairMaterial() == null ? "" : e.repairMaterial().toString();
        return r.maxDurability() == e.maxDurability()
                && r.repairPerUnit() == e.repairPerUnit()
                && r.repairMaterial().equals(material);
    }

    /** Publish a freshly assembled result. */
    public static void publish(Candidate candidate) {
        ENTRIES = candidate.entries();
        SOURCES = candidate.sources();
    }

    /** Replace the live entries with a server-synced map; sources are cleared. */
    public static void acceptClientSync(Map<ResourceLocation, Entry> entries) {
        // The copy keeps later changes to the caller's map out of the live entries. After a sync,
        // sourceOf returns null for every item.
        ENTRIES = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
        SOURCES = Map.of();
    }

    /** Clear all live entries and sources. */
    public static void clear() {
        ENTRIES = Map.of();
        SOURCES = Map.of();
    }

    @Nullable
    public static Entry get(ResourceLocation itemId) {
        // Returns null for an item with no durability entry.
        return ENTRIES.get(itemId);
    }

    /** Where the live entry for the item came from, or null. */
    @Nullable
    public static String sourceOf(ResourceLocation itemId) {
        return SOURCES.get(itemId);
    }

    /** Live entries (item id → definition). */
    public static Map<ResourceLocation, Entry> all() {
        return ENTRIES;
    }

    /** Number of live entries. */
    public static int getEntryCount() {
        return ENTRIES.size();
    }
}
