package com.telvovel.effectiveinstruments.aura;

import com.telvovel.effectiveinstruments.EffectiveInstrumentsMod;
import com.telvovel.effectiveinstruments.config.EIServerConfig;
import com.telvovel.effectiveinstruments.data.AuraDataSources;
import com.telvovel.effectiveinstruments.util.ConfigIO;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * One tier's instrument→aura mapping, assembled from layered sources and swapped atomically.
 *
 * <p>Threading model: {@link #assemble} touches no mutable field; {@link #publish} is the only
 * writer and does a single reference swap; {@link #entries} is one volatile read and never
 * returns null — before publishing it is an empty table.
 */
public final class MappingTable {

    /** An immutable, fully-assembled table. */
    public record Published(Map<ResourceLocation, MappingAssembler.Entry> entries) {
        /**
         * One shared empty table, so entries() never returns null before the first publish or
         * after clear().
         */
        static final Published EMPTY = new Published(Map.of());
    }

    /** A freshly-assembled table on its way through {@link #publish}. */
    public record Candidate(BuffTier tier, Map<ResourceLocation, MappingAssembler.Entry> entries) {}

    private final BuffTier tier;
    private final AuraDataSources.Kind datapackKind;
    private final String configFileName;
    private final String offensiveMarker;
    private final List<String> uniqueMarkers;
    /** instrument id → the shared default older versions wrote for it. */
    private final Map<String, String> legacySharedDefaults;

    /**
     * Volatile makes every reader see the latest whole table. Readers never see a partly built
     * map, because publish swaps in a finished, unmodifiable map.
     */
    private volatile Published published = Published.EMPTY;

    MappingTable(BuffTier tier,
                 AuraDataSources.Kind datapackKind,
                 String configFileName,
                 String offensiveMarker,
                 List<String> uniqueMarkers,
                 Map<String, String> legacySharedDefaults) {
        this.tier = tier;
        this.datapackKind = datapackKind;
        this.configFileName = configFileName;
        this.offensiveMarker = offensiveMarker;
        this.uniqueMarkers = uniqueMarkers;
        this.legacySharedDefaults = legacySharedDefaults;
    }

    public BuffTier tier() { return tier; }
    /**
     * Every tier other than STATIONARY is reported as "mobile".
     */
    public String tierName() { return tier == BuffTier.STATIONARY ? "stationary" : "mobile"; }

    /** {@code config/effective_instruments/<configFileName>}. */
    public Path configFile() {
        return FMLPaths.CONFIGDIR.get().resolve("effective_instruments").resolve(configFileName);
    }

    private Path configDir() {
        return FMLPaths.CONFIGDIR.get().resolve("effective_instruments");
    }

    // ─── Assembly ─────────────────────────────────────────────────────────

    /**
     * Assemble one candidate table.
     * <ol>
     *   <li>datapack layer — every document of {@link #datapackKind}, in the order
     *       {@link AuraDataSources#documents} returns them;</li>
     *   <li>config layer, when {@code includeConfig} and the file exists;</li>
     *   <li>operator layer ({@code worldLayer}), when given.</li>
     * </ol>
     * Later layers replace an instrument's entry in its entirety ({@link MappingAssembler#apply}).
     */
    public Candidate assemble(MappingAssembler.PresetLookup lookup,
                              boolean includeConfig,
                              @Nullable JsonObject worldLayer,
                              MappingAssembler.Report report) {
        Map<String, MappingAssembler.Entry> acc = new LinkedHashMap<>();
        for (AuraDataSources.Doc doc : AuraDataSources.documents(datapackKind)) {
            // Documents without JSON are skipped without a problem entry.
            if (doc.json() == null) continue;
            JsonObject root = AuraDataSources.object(doc);
            String source = "datapack " + doc.label();
            List<MappingAssembler.Row> rows = MappingAssembler.parse(root, source, report);
            // Datapack rows get no legacy upgrades.
            MappingAssembler.apply(acc, rows, source, MappingAssembler.LegacyPolicy.NONE,
                    lookup, tierName(), report);
        }
        if (includeConfig) {
            Path file = configFile();
            if (Files.exists(file)) {
                String source = "config " + configFileName;
                JsonObject root = readJson(file, source, report);
                if (root != null) {
                    List<MappingAssembler.Row> rows = MappingAssembler.parse(root, source, report);
                    // Drop rows that only restate the shipped default and its offensive
                    // counterpart, so the datapack mapping applies for them.
                    int before = rows.size();
                    // This filter runs before legacyPolicy is applied, so dropped rows never reach
                    // the legacy checks. The match uses set equality, so order and repeats in
                    // allowed do not matter, but the set must be exactly the shipped positive plus
                    // offensive.
                    rows = rows.stream().filter(r -> !isShippedDefaultRow(r)).toList();
                    if (rows.size() != before) {
                        report.notes.add(source + ": " + (before - rows.size()) + " row(s)"
                                + " equal the shipped default; the datapack mapping applies");
                    }
                    // Only the config layer gets legacy upgrades, and the policy comes from this
                    // file's own schemaVersion.
                    MappingAssembler.apply(acc, rows, source, legacyPolicy(root), lookup, tierName(), report);
                }
            }
        }
        // The operator layer is applied last, so its rows replace both the datapack and config
        // layers.
        if (worldLayer != null) {
            List<MappingAssembler.Row> rows = MappingAssembler.parse(worldLayer, "operator override", report);
            MappingAssembler.apply(acc, rows, "operator override", MappingAssembler.LegacyPolicy.NONE,
                    lookup, tierName(), report);
        }
        Map<ResourceLocation, MappingAssembler.Entry> out = new LinkedHashMap<>();
        for (Map.Entry<String, MappingAssembler.Entry> e : acc.entrySet()) {
            // Every key passed isValidInstrumentKey in parse, so all keys are lowercase
            // namespace:path ids.
            out.put(new ResourceLocation(e.getKey()), e.getValue());
        }
        return new Candidate(tier, Collections.unmodifiableMap(out));
    }

    /** Whether a parsed config row merely re-states what the shipped mappings now provide. */
    private boolean isShippedDefaultRow(MappingAssembler.Row r) {
        Map<String, ShippedMappings.Pair> shipped =
                tier == BuffTier.MOBILE ? ShippedMappings.mobile() : ShippedMappings.stationary();
        ShippedMappings.Pair p = shipped.get(r.instrument());
        if (p == null || !p.positive().equals(r.defaultId())) return false;
        return new HashSet<>(r.allowed())
                .equals(Set.of(p.positive(), p.offensive()));
    }

    /** The legacy upgrades that still apply to a config file, from its schema version and the marker files. */
    MappingAssembler.LegacyPolicy legacyPolicy(JsonObject root) {
        // A missing or unreadable schemaVersion counts as 1, so the file is treated as predating
        // offensive auras.
        int schema = 1;
        if (root.has("schemaVersion") && root.get("schemaVersion").isJsonPrimitive()) {
            try {
                schema = root.get("schemaVersion").getAsInt();
            } catch (NumberFormatException ignored) {
                schema = 1;
            }
        }
        // Expansion applies only while its marker file is absent and the file is below schema 2. A
        // schema 2 file is never expanded.
        boolean offensivePending = !Files.exists(configDir().resolve(offensiveMarker))
                && schema < 2;
        // The shared-default scrub stays pending until any of its own markers exists.
        boolean uniquePending = !uniqueMarkers.isEmpty();
        for (String marker : uniqueMarkers) {
            if (Files.exists(configDir().resolve(marker))) { uniquePending = false; break; }
        }
        if (!offensivePending && !uniquePending) return MappingAssembler.LegacyPolicy.NONE;
        // When the scrub is not pending, an empty map is passed, so no row is treated as the
        // legacy shared default.
        return new MappingAssembler.LegacyPolicy(offensivePending, uniquePending ? legacySharedDefaults : Map.of(),
                ShippedMappings::offensiveCounterpart, ShippedMappings::isShippedPositive);
    }

    @Nullable
    private static JsonObject readJson(Path file, String source, MappingAssembler.Report report) {
        try {
            String content = Files.readString(file, StandardCharsets.UTF_8);
            JsonElement el = JsonParser.parseString(content);
            if (!el.isJsonObject()) {
                report.problems.add(source + ": not a JSON object — file ignored");
                return null;
            }
            return el.getAsJsonObject();
        } catch (IOException | JsonParseException | IllegalStateException e) {
            report.problems.add(source + ": unreadable (" + e.getMessage() + ") — file ignored");
            return null;
        }
    }

    // ─── Publication ──────────────────────────────────────────────────────

    /** Swap in the table.  The ONLY writer of {@code published}. */
    public void publish(Candidate candidate) {
        // The candidate's map is unmodifiable when it comes from assemble, so readers can share it
        // without copying.
        this.published = new Published(candidate.entries());
    }

    /** Back to the empty table. */
    public void clear() {
        this.published = Published.EMPTY;
    }

    // ─── Lookups ──────────────────────────────────────────────────────────

    public Map<ResourceLocation, MappingAssembler.Entry> entries() {
        return published.entries();
    }

    @Nullable
    public MappingAssembler.Entry get(@Nullable ResourceLocation instrument) {
        // A null instrument yields null instead of a map lookup.
        return instrument == null ? null : published.entries().get(instrument);
    }

    @Nullable
    public SelectionRules.MappingView view(@Nullable ResourceLocation instrument) {
        MappingAssembler.Entry e = get(instrument);
        return e == null ? null : new SelectionRules.MappingView(e.defaultId(), e.allowed());
    }

    // ─── Reset flow ───────────────────────────────────────────────────────

    /**
     * Describe what removing the config file would change.  Compares the assembly with and
     * without the config layer, so the reader sees consequences, not a raw diff.
     *
     * @return human-readable lines, one per instrument the file changes in effect
     */
    public List<String> previewConfigReset(MappingAssembler.PresetLookup lookup) {
        List<String> lines = new ArrayList<>();
        Path file = configFile();
        if (!Files.exists(file)) {
            lines.add(configFileName + " does not exist — nothing to reset.");
            return lines;
        }
        // One throwaway report takes both runs' problems, so a preview never adds to the
        // operator-facing report.
        MappingAssembler.Report scratch = new MappingAssembler.Report();
        Candidate without = assemble(lookup, false, null, scratch);
        // Neither run includes the operator layer, so the preview shows only the config layer's
        // effect.
        Candidate with = assemble(lookup, true, null, scratch);
        for (Map.Entry<ResourceLocation, MappingAssembler.Entry> e : with.entries().entrySet()) {
            MappingAssembler.Entry base = without.entries().get(e.getKey());
            MappingAssembler.Entry now = e.getValue();
            // Instruments where a config row was dropped keep their datapack entry and source, so
            // they are not listed.
            if (!now.source().startsWith("config ")) continue;  // not from the config layer
            if (base == null) {
                lines.add(e.getKey() + ": override removed → instrument becomes unmapped");
            } else if (!base.defaultId().equals(now.defaultId())
                    || !base.allowed().equals(now.allowed())) {
                lines.add(e.getKey() + ": " + now.defaultId() + " " + now.allowed()
                        + " → " + base.defaultId() + " " + base.allowed());
            }
        }
        if (lines.isEmpty()) {
            lines.add(configFileName + " matches the datapack mapping — resetting changes nothing in play.");
        }
        return lines;
    }

    /**
     * Move the config file out of the live chain under a millisecond timestamp; restore takes
     * the newest backup by name.
     *
     * @return the backup path, or empty when there was no file to move
     */
    public Optional<Path> backupAndRemoveConfig() throws IOException {
        Path file = configFile();
        if (!Files.exists(file)) return Optional.empty();
        // The fixed-width timestamp makes name order match time order. For example,
        // "20240101-120000-001" sorts after "20240101-120000-000".
        String stamp = LocalDateTime.now()
                .format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS"));
        Path backup = file.resolveSibling(configFileName + ".bak-" + stamp);
        // REPLACE_EXISTING means a second backup in the same millisecond overwrites the first.
        Files.move(file, backup, StandardCopyOption.REPLACE_EXISTING);
        EffectiveInstrumentsMod.LOGGER.info("Backed up {} to {}", file, backup);
        return Optional.of(backup);
    }

    /** The inverse of {@link #backupAndRemoveConfig}: newest backup wins; the current file (if any) is backed up first. */
    public Optional<Path> restoreLatestBackup() throws IOException {
        Path dir = configDir();
        if (!Files.isDirectory(dir)) return Optional.empty();
        Optional<Path> latest;
        try (Stream<Path> files = Files.list(dir)) {
            // Picks by name only, relying on the sortable timestamp suffix from
            // backupAndRemoveConfig.
            latest = files
                    .filter(p -> p.getFileName().toString().startsWith(configFileName + ".bak-"))
                    .max(Comparator.comparing(p -> p.getFileName().toString()));
        }
        if (latest.isEmpty()) return Optional.empty();
        Path file = configFile();
        // The latest backup was chosen before this step, so the current file's fresh backup is
        // kept and not restored.
        if (Files.exists(file)) backupAndRemoveConfig();
        String content = Files.readString(latest.get(), StandardCharsets.UTF_8);
        ConfigIO.writeAtomically(file, content);
        // The backup is deleted only after the write succeeds, so a failed write leaves it in
        // place.
        Files.delete(latest.get());
        return latest;
    }

    // ─── Config gate ──────────────────────────────────────────────────────

    /** Whether the server config allows config-file overrides. */
    public static boolean configOverridesEnabled() {
        return EIServerConfig.allowConfigOverridesSafe();
    }

}
