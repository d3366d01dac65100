package com.telvovel.effectiveinstruments.aura;

import com.telvovel.effectiveinstruments.spell.CatalogResolver;
import com.telvovel.effectiveinstruments.spell.DefaultSpellCatalog;
import com.telvovel.effectiveinstruments.spell.ProviderStatus;
import com.telvovel.effectiveinstruments.spell.ResolvedAuraCatalog;
import com.telvovel.effectiveinstruments.spell.SpellCheck;
import com.telvovel.effectiveinstruments.spell.SpellInfo;
import com.telvovel.effectiveinstruments.spell.SpellProvider;
import com.telvovel.effectiveinstruments.spell.SpellProviderMode;
import com.telvovel.effectiveinstruments.spell.SpellProviders;
import com.telvovel.effectiveinstruments.spell.SpellResourceMode;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server-side holder of the active aura catalog: every preset contributed by datapacks and the config
 * {@code auras/} directory, keyed by id, plus the mapping-derived byproducts of each load.
 *
 * <p><b>The whole load is one atomic pipeline</b> ({@link #rebuild}): assemble presets → validate the data-driven
 * mapping with them → assemble the durability table → publish everything together → increment the revision once.
 * Nothing is published until every stage succeeded, so a datapack/config problem can never leave the log showing
 * one revision while a different mapping is live.
 *
 * <p>Editing a config that only feeds derived state (e.g. {@code InstrumentDurability}) still republishes through
 * {@link #refreshConfigDerived()} so watchers see one catalog revision; use {@link #reload()} after editing aura
 * JSON or mapping configs.
 */
public final class AuraRegistry {

    /** Why a new revision was published — drives watcher logging/behavior. */
    public enum ChangeReason { BOOT, CONFIG_RESOLVED, RELOAD, PROVIDER_REFRESH }

    /** A revision transition delivered to listeners. */
    public record Change(long oldRevision, long newRevision, ChangeReason reason) {}

    /**
     * Listeners run AFTER a new revision has been published, with both the old and new revision numbers and the
     * reason for the change available. Never fires on failed reloads.
     */
    private static final java.util.List<java.util.function.Consumer<Change>> LISTENERS =
            new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Listeners are never removed here. They run on the publishing thread while the class lock is
     * held, so a listener that waits on another thread calling rebuild would block.
     */
    public static void addListener(java.util.function.Consumer<Change> listener) { LISTENERS.add(listener); }

    /**
     * The active catalog, published atomically so readers can never observe a half-applied state. The resolved
     * aura layer ({@link ResolvedAuraCatalog}) is part of the same snapshot.
     *
     * <p>{@code source} holds the <em>authored</em> presets; {@code effective} holds them with catalogued defaults
     * substituted in memory.
     */
    private record Snapshot(long revision, Map<String, AuraPreset> source, Map<String, AuraPreset> effective,
                            java.util.List<AuraPreset> enabled, ResolvedAuraCatalog catalog, boolean loaded) {
    }

    /** The unloaded, empty initial state. */
    static final Snapshot EMPTY = new Snapshot(0L, Map.of(), Map.of(), java.util.List.of(),
            ResolvedAuraCatalog.empty(), false);
    /**
     * Every field of a revision arrives in this one volatile write, so source, effective, enabled
     * and catalog always belong together. Readers should read the field once and use that snapshot
     * throughout.
     */
    private static volatile Snapshot current = EMPTY;

    /**
     * The candidate preset map being validated inside an in-progress {@link #rebuild} (null outside one). Lets the
     * mapping assembler validate against the catalog it is about to publish without prematurely swapping readers
     * onto a half-built registry. Preset enumeration and lookup consult it first so rebuild-time validation sees
     * the candidate, never the old catalog.
     */
    private static final ThreadLocal<Map<String, AuraPreset>> CANDIDATE = new ThreadLocal<>();

    /**
     * Read and bumped only inside synchronized methods (rebuild, resolveCatalog,
     * clearForServerStop), so the class lock guards it. clearForServerStop does not reset it, so
     * revisions keep rising across worlds in one JVM.
     */
    private static long revisionCounter = 0L;

    /** Full load from datapacks and config, published as a RELOAD revision. */
    public static void load() { rebuild(ChangeReason.RELOAD); }

    /** Runs the full rebuild again, published as a CONFIG_RESOLVED revision (e.g. after a config change). */
    public static void refreshConfigDerived() { rebuild(ChangeReason.CONFIG_RESOLVED); }

    /**
     * Manual {@code /reload} or aura/mapping file edit. Result-returning so the operator command can report exactly
     * what failed; on failure nothing is published.
     */
    public static ReloadResult reload() { return rebuild(ChangeReason.RELOAD); }

    /** Outcome of a reload — {@code problems} is what failed (blocking), {@code skipped} what was ignored (not). */
    public record ReloadResult(boolean success, java.util.List<String> problems, java.util.List<String> skipped) {}

    /**
     * The one atomic rebuild shared by load, config, and {@code /reload}. Assembles presets, validates the mapping
     * against them, assembles the durability table — and only publishes once all of that succeeded. Any failure
     * keeps the previous revision intact and reports it.
     */
    public static synchronized ReloadResult rebuild(ChangeReason reason) {
        // This is the baseline for keep-previous fallbacks and for the "kept revision" reports on
        // failure.
        Snapshot prev = current;
        java.util.List<String> problems = new java.util.ArrayList<>();
        java.util.List<String> notes = new java.util.ArrayList<>();
        java.util.List<String> skipped = new java.util.ArrayList<>();
        // Both flags are read once per rebuild, so every stage and the final report see the same
        // values. The operator-edits flag falls back to true.
        boolean includeConfig = com.telvovel.effectiveinstruments.config.EIServerConfig.allowConfigOverridesSafe();
        boolean includeWorld = com.telvovel.effectiveinstruments.config.EIServerConfig.safe(
                com.telvovel.effectiveinstruments.config.EIServerConfig.ALLOW_OPERATOR_MAPPING_EDITS, true);

        Map<String, AuraPreset> source;
        Map<String, String> sources;
        MappingTable.Candidate stationary, mobile;
        com.telvovel.effectiveinstruments.config.InstrumentDurabilityConfig.Candidate durability;
        try {
            // 1. Presets first — every later stage validates against the candidate catalog.
            for (String err : com.telvovel.effectiveinstruments.data.AuraDataReloadListener.lastErrors()) {
                problems.add("datapack " + err);
            }
            PresetLayers layers = assemblePresets(prev, includeConfig, problems, notes, skipped);
            source = layers.presets();
            sources = layers.sources();
            // This guard applies only after a loaded, non-empty revision. The first load, or the
            // first load after clearForServerStop, may publish an empty catalog.
            if (source.isEmpty() && prev.loaded() && !prev.source().isEmpty()) {
                // An empty candidate while revisions were previously non-empty is always a load failure
                // (unreadable directories, total datapack breakage) — never a legitimate state. Keep everything.
                problems.add("no aura presets could be loaded — keeping the previous data");
                // This returns before any publish, so the tables, lastReport and presetSources all
                // keep their previous values.
                logRejected(prev, problems);
                return new ReloadResult(false, problems, skipped);
            }
            MappingAssembler.Report mapReport = new MappingAssembler.Report();

            // 2. Validate the mapping against the candidate catalog without publishing anything yet.
            CANDIDATE.set(source);
            try {
                MappingAssembler.PresetLookup stationaryLookup = id -> supportsTier(source, id, BuffTier.STATIONARY);
                MappingAssembler.PresetLookup mobileLookup = id -> supportsTier(source, id, BuffTier.MOBILE);
                stationary = InstrumentAuraMapping.table()
                        .assemble(stationaryLookup, includeConfig,
                                includeWorld ? com.telvovel.effectiveinstruments.data.WorldMappingOverrides
                                        .layer(BuffTier.STATIONARY) : null, mapReport);
                mobile = MobileInstrumentAuraMapping.table()
                        .assemble(mobileLookup, includeConfig,
                                includeWorld ? com.telvovel.effectiveinstruments.data.WorldMappingOverrides
                                        .layer(BuffTier.MOBILE) : null, mapReport);
            } finally {
                // Removed in finally so a throwing assembler cannot leave the candidate visible to
                // later lookups on this thread.
                CANDIDATE.remove();
            }
            // Problems gathered here are reported but do not stop publication. Only the
            // empty-candidate guard and a thrown exception reject a rebuild.
            problems.addAll(mapReport.problems);
            notes.addAll(mapReport.notes);

            // 3. Durability table.
            durability = com.telvovel.effectiveinstruments.config.InstrumentDurabilityConfig
                    .assemble(includeConfig, problems, notes);
        } catch (RuntimeException e) {
            // Validation throwing must never escape into server start. Stage tables only publish at step 4,
            // so nothing live has changed — keep the previous revision and report.
            com.telvovel.effectiveinstruments.EffectiveInstrumentsMod.LOGGER.error(
                    "Aura data rebuild failed — keeping revision {}", prev.revision(), e);
            // The problem text carries the exception's class and message.
            problems.add("rebuild failed: " + e);
            return new ReloadResult(false, problems, skipped);
        }

        // 4. Publish everything together — or publish nothing.
        InstrumentAuraMapping.table().publish(stationary);
        MobileInstrumentAuraMapping.table().publish(mobile);
        com.telvovel.effectiveinstruments.config.InstrumentDurabilityConfig.publish(durability);

        // 5. Derived caches (read across every published table, so they follow the publishes above).
        java.util.Set<ResourceLocation> instruments = new java.util.LinkedHashSet<>(stationary.entries().keySet());
        instruments.addAll(mobile.entries().keySet());
        com.telvovel.effectiveinstruments.durability.InstrumentDurability.publishMappedInstruments(instruments);
        com.telvovel.effectiveinstruments.aura.AuraApplicator.invalidatePetAllowlistCache();
        com.telvovel.effectiveinstruments.durability.InstrumentDurability.invalidateEntryCache();
        // Entity classifications/immunities reload together with the aura data.
        com.telvovel.effectiveinstruments.data.EntityClassificationLoader.load();

        // 6. Provenance + the one atomic catalog update + revision bump.
        lastReport = new DataReport(java.util.List.copyOf(problems), java.util.List.copyOf(notes),
                java.util.List.copyOf(skipped), includeConfig, includeWorld);
        // Copied so the published provenance cannot change through the working map.
        presetSources = java.util.Map.copyOf(sources);
        // Resolution reads the provider mode and provider state as they are now, not as they were
        // when this rebuild started.
        Resolved r = resolve(source);
        publish(source, r.effective(), r.catalog(), reason);

        for (String p : problems) {
            com.telvovel.effectiveinstruments.EffectiveInstrumentsMod.LOGGER.warn("Aura data: {}", p);
        }
        for (String n : notes) {
            com.telvovel.effectiveinstruments.EffectiveInstrumentsMod.LOGGER.info("Aura data: {}", n);
        }
        // current.revision() is read after publish, so it shows the revision just published.
        com.telvovel.effectiveinstruments.EffectiveInstrumentsMod.LOGGER.info("Aura data {} (revision {}): {} presets ({} enabled), {} stationary / {} mobile mappings, {} durability rows, config overrides {}, operator edits {}, {} problem(s)",
                reason, current.revision(), source.size(), current.enabled().size(),
                stationary.entries().size(), mobile.entries().size(), durability.entries().size(),
                includeConfig ? "on" : "off", includeWorld ? "on" : "off", problems.size());
        // The audit runs on the authored presets, not the effective ones with substituted spells.
        auditUniqueness(source.values());
        // Success is true even when problems were recorded; the caller sees them in the result.
        return new ReloadResult(true, problems, skipped);
    }

    private static void logRejected(Snapshot prev, java.util.List<String> problems) {
        com.telvovel.effectiveinstruments.EffectiveInstrumentsMod.LOGGER.error(
                "Aura data rebuild rejected — kept revision {}. Problems: {}", prev.revision(), problems);
    }

    /**
     * Whether the candidate catalog offers {@code id} on {@code tier}: true/false when the preset exists,
     * {@code null} when it doesn't (the assembler reports unknown ids). Used by the mapping assembler.
     */
    @Nullable
    private static Boolean supportsTier(Map<String, AuraPreset> presets, String id, BuffTier tier) {
        AuraPreset p = presets.get(id);
        // Null (unknown id) is deliberately distinct from false (known preset that lacks this
        // tier).
        return p == null ? null : p.supports(tier);
    }

    /** The assembled presets plus the source label of each preset id. */
    private record PresetLayers(Map<String, AuraPreset> presets, Map<String, String> sources) {}

    /**
     * Loads presets from the datapacks, then (when enabled) the config layer on top. A config file that is an
     * untouched shipped default does not override a datapack preset. An entry that fails to load keeps the
     * previous valid version from the same source, if there was one. The result is ordered by sort order, then id.
     */
    private static PresetLayers assemblePresets(Snapshot prev, boolean includeConfig,
                                                java.util.List<String> problems, java.util.List<String> notes,
                                                java.util.List<String> skipped) {
        Map<String, AuraPreset> acc = new LinkedHashMap<>();
        Map<String, String> src = new LinkedHashMap<>();
        // Source labels of the previous revision. keepPrevious only re-admits a preset whose label
        // matches.
        Map<String, String> prevSources = presetSources;
        for (com.telvovel.effectiveinstruments.data.AuraDataSources.Doc doc
                : com.telvovel.effectiveinstruments.data.AuraDataSources.documents(
                com.telvovel.effectiveinstruments.data.AuraDataSources.Kind.PRESETS)) {
            String id = com.telvovel.effectiveinstruments.data.AuraDataSources.presetId(doc);
            String label = "datapack " + doc.label();
            // Reject ids that are not valid preset ids.
            if (!AuraJsonLoader.isValidPresetId(id)) {
                problems.add(label + ": preset id '" + id + "' must be [a-z0-9_]+ (at most 64 characters) — skipped");
                continue;
            }
            JsonObject obj = com.telvovel.effectiveinstruments.data.AuraDataSources.object(doc);
            AuraJsonLoader.ParseOutcome outcome;
            if (obj == null) {
                // A document with no JSON adds no problem, but it still falls back to the previous
                // version from the same source.
                if (doc.json() != null) problems.add(label + ": not a JSON object");
                keepPrevious(id, label, prev, prevSources, acc, src, notes);
                continue;
            }
            try {
                outcome = AuraJsonLoader.parseObject(id, label, obj);
            } catch (RuntimeException e) {
                outcome = new AuraJsonLoader.ParseOutcome.Malformed(label, e.toString());
            }
            if (outcome instanceof AuraJsonLoader.ParseOutcome.Ok ok) {
                String before = src.get(id);
                // Later documents win. Each override is recorded as a note naming the source it
                // replaced.
                if (before != null) notes.add("preset '" + id + "': " + label + " overrides " + before);
                acc.put(id, ok.preset());
                src.put(id, label);
            } else if (outcome instanceof AuraJsonLoader.ParseOutcome.Skipped sk) {
                // A skipped file contributes nothing and has no keep-previous fallback. Its preset
                // disappears unless another source supplies it.
                skipped.add(sk.file() + ": " + sk.reason());
            } else if (outcome instanceof AuraJsonLoader.ParseOutcome.Malformed m) {
                problems.add(m.file() + ": " + m.reason());
                keepPrevious(id, label, prev, prevSources, acc, src, notes);
            }
        }
        if (includeConfig) {
            AuraJsonLoader.ensureReadme();
            AuraJsonLoader.LoadReport report = AuraJsonLoader.scan();
            int untouched = 0;
            for (AuraPreset p : report.presets()) {
                String label = "config auras/" + p.id() + ".json";
                String before = src.get(p.id());
                // A config file that is still an untouched shipped default, with no provider override, does
                // not override the datapack version of the same preset. Anything else is the operator's own
                // file and overrides.
                if (before != null && before.startsWith("datapack ")
                        && shippedState(p) == CatalogResolver.ShippedState.UNTOUCHED
                        && p.meta().providerOverride() == PresetMetadata.ProviderOverride.NONE) {
                    untouched++;
                    continue;
                }
                if (before != null) {
                    notes.add("preset '" + p.id() + "': " + label + " overrides " + before);
                }
                acc.put(p.id(), p);
                src.put(p.id(), label);
            }
            if (untouched > 0) {
                notes.add(untouched + " config preset file(s) are untouched generated defaults; the datapack versions apply");
            }
            skipped.addAll(report.skipped());
            for (String bad : report.malformed()) {
                problems.add("config auras/" + bad);
                // A malformed config file must not silently drop the preset it defined — keep the last
                // accepted version of THAT preset from the same file, if one was accepted.
                int idEnd = bad.indexOf(".json");
                if (idEnd > 0) {
                    String id = bad.substring(0, idEnd);
                    keepPrevious(id, "config auras/" + id + ".json", prev, prevSources, acc, src, notes);
                }
            }
        }
        java.util.List<AuraPreset> ordered = new java.util.ArrayList<>(acc.values());
        // Authored order is the single deterministic source of truth; sortOrder ties fall back to id.
        ordered.sort(java.util.Comparator.comparingInt(AuraPreset::sortOrder).thenComparing(AuraPreset::id));
        Map<String, AuraPreset> out = new LinkedHashMap<>();
        // Re-indexed so the map's iteration order is the sorted order. The src map keeps insertion
        // order.
        for (AuraPreset p : ordered) out.put(p.id(), p);
        return new PresetLayers(out, src);
    }

    /**
     * Re-admits the preset's previous valid version when it came from the same source ({@code label}) that failed
     * this rebuild.
     */
    private static void keepPrevious(String id, String label, Snapshot prev, Map<String, String> prevSources,
                                     Map<String, AuraPreset> acc, Map<String, String> src, java.util.List<String> notes) {
        AuraPreset previous = prev.source().get(id);
        // The source must match exactly. A preset that last came from "config auras/x.json" is not
        // restored when a datapack document for x fails.
        if (previous != null && label.equals(prevSources.get(id))) {
            acc.put(id, previous);
            src.put(id, label);
            notes.add("preset '" + id + "': keeping the previous valid version of " + label);
        }
    }

    /** Immutable provenance of the most recent rebuild. */
    public record DataReport(java.util.List<String> problems, java.util.List<String> notes,
                             java.util.List<String> skipped, boolean configOverrides, boolean operatorEdits) {
        /**
         * The empty report shows both override flags as on.
         */
        static final DataReport EMPTY = new DataReport(java.util.List.of(), java.util.List.of(),
                java.util.List.of(), true, true);
    }

    private static volatile DataReport lastReport = DataReport.EMPTY;
    /** Contributing source file per preset id (empty before the first rebuild). */
    private static volatile Map<String, String> presetSources = Map.of();

    /** Provenance of the last rebuild (for status output and diagnostics). */
    public static DataReport lastReport() { return lastReport; }

    /** Which file supplies {@code id}, or null. */
    @Nullable
    public static String sourceOfPreset(String id) { return presetSources.get(id); }

    /**
     * Drops all authored, derived, and published data for the current server. In single player every new world
     * starts in the SAME JVM, so leaving the previous world's presets/mappings/provenance in the registry would leak
     * them into the next world. The registry returns to the unloaded empty state; the revision counter is kept.
     */
    public static synchronized void clearForServerStop() {
        InstrumentAuraMapping.table().clear();
        MobileInstrumentAuraMapping.table().clear();
        com.telvovel.effectiveinstruments.config.InstrumentDurabilityConfig.clear();
        presetSources = Map.of();
        lastReport = DataReport.EMPTY;
        // The new snapshot identity invalidates the view cache. The revision stays the same and
        // listeners are not notified.
        current = new Snapshot(current.revision(), Map.of(), Map.of(), java.util.List.of(),
                ResolvedAuraCatalog.empty(), false);
    }

    // Preset views for SelectionRules — derived from the candidate (during rebuild) or the active catalog, and
    // memoized per snapshot so repeated tier/target resolution doesn't rebuild the view map every time.
    private record ViewCache(Snapshot snapshot, Map<String, SelectionRules.PresetView> views) {}
    private static volatile ViewCache viewCache;

    public static Map<String, SelectionRules.PresetView> presetViews() {
        // Inside a rebuild, views are built fresh from the candidate on every call and never
        // cached, so the cache only ever holds published data.
        if (CANDIDATE.get() == null) {
            ViewCache cache = viewCache;
            Snapshot snap = current;
            // Identity compare: every publish creates a new Snapshot, so a cached view never
            // outlives its revision. Two threads that miss together both build; the last write
            // wins, and each returns a view of one snapshot.
            if (cache != null && cache.snapshot() == snap) return cache.views();
            Map<String, SelectionRules.PresetView> views = buildViews(snap.effective().values());
            viewCache = new ViewCache(snap, views);
            return views;
        }
        return buildViews(getAllPresets());
    }

    private static Map<String, SelectionRules.PresetView> buildViews(Collection<AuraPreset> presets) {
        Map<String, SelectionRules.PresetView> out = new LinkedHashMap<>();
        for (AuraPreset p : presets) out.put(p.id(), SelectionRules.PresetView.of(p));
        return java.util.Collections.unmodifiableMap(out);
    }

    /**
     * Presets a performer may choose on {@code tier} for a target with {@code mapping}
     * ({@link SelectionRules#allowedIds}), resolved to the preset objects.
     */
    public static java.util.List<AuraPreset> allowedPresets(BuffTier tier,
                                                            @Nullable SelectionRules.MappingView mapping) {
        Map<String, SelectionRules.PresetView> views = presetViews();
        java.util.List<AuraPreset> out = new java.util.ArrayList<>();
        for (String id : SelectionRules.allowedIds(tier, mapping, views, views.values())) {
            // Ids allowed by the rules but absent from the catalog are silently dropped.
            getById(id).ifPresent(out::add);
        }
        return out;
    }

    /**
     * Resolves {@code performer}'s stored selection for {@code instrument} on {@code tier}; without a server the
     * default choice is used. Returns the full outcome so callers can tell a valid pick from any other result.
     */
    public static SelectionRules.Outcome resolveSelection(@Nullable net.minecraft.server.MinecraftServer server,
                                                          java.util.UUID performer, BuffTier tier,
                                                          @Nullable ResourceLocation instrument) {
        // Without a server, any stored selection is ignored.
        AuraSelections.Choice choice = server == null ? AuraSelections.Choice.DEFAULT
                : AuraSelections.get(server).get(performer, tier, instrument);
        return resolveChoice(tier, instrument, choice);
    }

    /** Resolves an already-captured {@link AuraSelections.Choice} against the tier's mapping and the catalog. */
    public static SelectionRules.Outcome resolveChoice(BuffTier tier, @Nullable ResourceLocation instrument,
                                                       AuraSelections.Choice choice) {
        MappingTable table = tier == BuffTier.MOBILE
                ? MobileInstrumentAuraMapping.table()
                : InstrumentAuraMapping.table();
        Map<String, SelectionRules.PresetView> views = presetViews();
        return SelectionRules.resolve(tier, choice.mode(), choice.auraId(), table.view(instrument), views, views.values());
    }

    // ---- Resolved aura catalog (providers ↔ auras) ---------------------------------------------

    /**
     * Re-resolves the current source presets (e.g. after a provider change) and publishes a new revision.
     * Does nothing before the first successful load.
     */
    public static synchronized void resolveCatalog(ChangeReason reason) {
        Snapshot snap = current;
        // Before the first load, or after clearForServerStop, nothing is resolved, no revision is
        // published and listeners do not fire.
        if (!snap.loaded()) return;
        Resolved r = resolve(snap.source());
        publish(snap.source(), r.effective(), r.catalog(), reason);
    }

    public static boolean isLoaded() { return current.loaded(); }
    public static long revision() { return current.revision(); }

    /** Every preset of the candidate (during a rebuild) or of the active effective catalog. */
    public static Collection<AuraPreset> getAllPresets() {
        Map<String, AuraPreset> m = CANDIDATE.get();
        return java.util.Collections.unmodifiableCollection((m != null ? m : current.effective()).values());
    }

    public static Optional<AuraPreset> getById(String id) {
        Map<String, AuraPreset> m = CANDIDATE.get();
        if (m != null) return Optional.ofNullable(m.get(id));
        return Optional.ofNullable(current.effective().get(id));
    }

    /** The authored SOURCE record (what the file/datapack says, without substituted defaults) — provenance view. */
    public static Optional<AuraPreset> getSourceById(String id) {
        return Optional.ofNullable(current.source().get(id));
    }

    public static List<AuraPreset> getEnabledPresets() {
        Map<String, AuraPreset> m = CANDIDATE.get();
        // During a rebuild this is computed on every call from the authored candidate, not taken
        // from the pre-filtered list.
        if (m != null) return m.values().stream().filter(AuraPreset::enabled).toList();
        // Zero allocation on the frame-rate read path; pre-filtered once per published revision.
        return current.enabled();
    }

    // ---- Resolution ----------------------------------------------------------------------------

    /** The current resolved aura catalog: per-preset resolution, effective preset and spell info. */
    public static ResolvedAuraCatalog catalog() { return current.catalog(); }

    /** The resolved entry for {@code id}, when present. */
    public static Optional<ResolvedAuraCatalog.Entry> resolved(String id) { return current.catalog().get(id); }

    private record Resolved(Map<String, AuraPreset> effective, ResolvedAuraCatalog catalog) {}

    private static Resolved resolve(Map<String, AuraPreset> source) {
        // Each setting falls back on its own, so an unloaded config yields AUTO, replace = true,
        // INSTRUMENT.
        SpellProviderMode mode = configOr(() -> com.telvovel.effectiveinstruments.config.EIServerConfig.IRONS_PROVIDER_MODE.get(),
                SpellProviderMode.AUTO);
        boolean replace = configOr(() -> com.telvovel.effectiveinstruments.config.EIServerConfig.IRONS_REPLACE_BUILT_IN_DEFAULTS.get(),
                Boolean.TRUE);
        SpellResourceMode resourceMode = configOr(() -> com.telvovel.effectiveinstruments.config.EIServerConfig.IRONS_RESOURCE_MODE.get(),
                SpellResourceMode.INSTRUMENT);
        java.util.Optional<SpellProvider> provider = SpellProviders.registered();
        ProviderStatus status = SpellProviders.status();
        // With no registered provider, resolution sees ABSENT. Otherwise each check turns the
        // string id into a ResourceLocation on every call.
        CatalogResolver.ProviderView view = provider.isEmpty()
                ? CatalogResolver.ProviderView.ABSENT
                : new CatalogResolver.ProviderView() {
                    @Override public boolean available() { return status.available(); }
                    @Override public SpellCheck check(String spellId, int spellLevel) {
                        return provider.get().check(new ResourceLocation(spellId), spellLevel);
                    }
                };

        Map<String, AuraPreset> effective = new LinkedHashMap<>();
        Map<String, ResolvedAuraCatalog.Entry> entries = new LinkedHashMap<>();
        int replaced = 0;
        for (AuraPreset src : source.values()) {
            AuraAction.SpellCast declared = src.spellAction();
            CatalogResolver.Facts facts = new CatalogResolver.Facts(
                    src.id(), src.polarity(), shippedState(src),
                    src.meta().providerOverride(),
                    declared == null ? null : declared.spellId().toString(),
                    declared == null ? 0 : declared.spellLevel(),
                    declared == null ? null : declared.placement().name());
            CatalogResolver.Resolution res = CatalogResolver.resolve(facts, mode, replace, view);

            AuraPreset eff = src;
            if (res.kind() == CatalogResolver.Kind.CATALOG_SPELL) {
                // The catalogued default replaces the authored action on the in-memory copy only;
                // the source record keeps what was authored.
                eff = substituteCatalogSpell(src);
                replaced++;
            }
            SpellInfo info = null;
            // Spell info is looked up only for spell resolutions that are available, have a spell
            // id and have a provider to describe them. Otherwise the entry carries null.
            if (res.isSpell() && res.availability().available() && provider.isPresent() && res.spellId() != null) {
                info = provider.get().describe(new ResourceLocation(res.spellId()), res.level(), null).orElse(null);
            }
            effective.put(src.id(), eff);
            entries.put(src.id(), new ResolvedAuraCatalog.Entry(eff, src, res, info));
        }
        ResolvedAuraCatalog catalog = new ResolvedAuraCatalog(
                revisionCounter + 1L, mode, resourceMode, status, entries);
        com.telvovel.effectiveinstruments.EffectiveInstrumentsMod.LOGGER.info(
                "Aura catalog resolved: providerMode={} provider={} ({}), {} of {} presets perform spells "
                        + "({} shipped defaults replaced in memory)",
                mode, status.available() ? "available" : "unavailable", status.detail(),
                catalog.spellEntryCount(), source.size(), replaced);
        return new Resolved(effective, catalog);
    }

    /**
     * The preset with its action replaced by the catalogued spell for its id. Description and icons are re-derived
     * from that spell only while the preset still uses its default ones; authored values are kept otherwise.
     */
    private static AuraPreset substituteCatalogSpell(AuraPreset src) {
        DefaultSpellCatalog.CatalogSpell spell = DefaultSpellCatalog.spellFor(src.id()).orElseThrow();
        // The substituted cast always uses level 1. Ground placement follows the catalog spell's
        // flag.
        AuraAction.SpellCast action = new AuraAction.SpellCast(AuraAction.SpellCast.PROVIDER_IRONS,
                new net.minecraft.resources.ResourceLocation(spell.spellId()),
                DefaultSpellCatalog.DEFAULT_SPELL_LEVEL,
                spell.groundPlaced() ? AuraAction.Placement.PERFORMER_GROUND : AuraAction.Placement.PERFORMER, 0);
        // Default description follows the substituted spell; an authored one survives.
        Component desc = src.meta().descriptionIsDefault()
                ? Component.m_237115_(spell.descriptionKey()) : src.description();
        // Default icons become the spell's own icon; authored icons survive.
        net.minecraft.resources.ResourceLocation nativeIcon = new net.minecraft.resources.ResourceLocation(
                "irons_spellbooks", "textures/gui/spell_icons/" + spell.spellPath() + ".png");
        net.minecraft.resources.ResourceLocation icon = src.meta().iconIsDefault()
                ? nativeIcon : src.iconTexture();
        net.minecraft.resources.ResourceLocation iconSelected = src.meta().iconIsDefault()
                ? nativeIcon : src.selectedIconTexture();
        return src.withAction(action, desc, icon, iconSelected);
    }

    /**
     * Official-defaults classification of a preset: NOT_SHIPPED for any id outside the official catalog; UNTOUCHED
     * while the preset's own fingerprint is recognized as an official default for that id, or matches the digest the
     * preset declares; CUSTOMIZED otherwise.
     */
    public static CatalogResolver.ShippedState shippedState(AuraPreset p) {
        if (!ShippedAuraDefaults.isShippedId(p.id())) {
            return CatalogResolver.ShippedState.NOT_SHIPPED;
        }
        String fp = p.meta().gameplayFingerprint();
        if (ShippedAuraDefaults.isRecognizedDefault(p.id(), fp)) {
            return CatalogResolver.ShippedState.UNTOUCHED;
        }
        // Fallback for files whose default this build does not recognize: the preset declares the digest of the
        // default it was generated from, and a fingerprint still matching that digest counts as untouched.
        String declared = p.meta().declaredFingerprintDigest();
        // An empty fingerprint never counts as untouched through the digest fallback.
        if (declared != null && !fp.isEmpty()
                && declared.equals(GameplayFingerprint.digest(fp))) {
            return CatalogResolver.ShippedState.UNTOUCHED;
        }
        return CatalogResolver.ShippedState.CUSTOMIZED;
    }

    private static void publish(Map<String, AuraPreset> source, Map<String, AuraPreset> effective,
                                ResolvedAuraCatalog catalog, ChangeReason reason) {
        long old = current.revision();
        // The only place the counter advances, exactly once per published snapshot.
        long rev = ++revisionCounter;
        // One swap publishes presets + the revision it belongs to + the resolved layer of THAT revision.
        ResolvedAuraCatalog stamped = new ResolvedAuraCatalog(rev, catalog.mode(), catalog.resourceMode(),
                catalog.providerStatus(), catalog.entries());
        java.util.List<AuraPreset> enabled = effective.values().stream().filter(AuraPreset::enabled).toList();
        current = new Snapshot(rev, java.util.Collections.unmodifiableMap(new LinkedHashMap<>(source)),
                java.util.Collections.unmodifiableMap(new LinkedHashMap<>(effective)),
                enabled, stamped, true);
        Change change = new Change(old, rev, reason);
        // Listeners re-run only AFTER the new snapshot is published and the revision advanced,
        // so a recompute reads the new catalog. Never fires on a failed reload.
        for (java.util.function.Consumer<Change> l : LISTENERS) {
            // Throwable is caught so a failing listener neither stops the remaining listeners nor
            // undoes the publish.
            try { l.accept(change); } catch (Throwable t) {
                com.telvovel.effectiveinstruments.EffectiveInstrumentsMod.LOGGER.error(
                        "Aura registry listener failed for {}", change, t);
            }
        }
    }

    private static Map<String, AuraPreset> index(List<AuraPreset> presets) {
        Map<String, AuraPreset> map = new LinkedHashMap<>();
        for (AuraPreset p : presets) map.put(p.id(), p);
        return map;
    }

    /** Config may not be loaded yet; fall back to a default rather than crashing. */
    private static <T> T configOr(java.util.function.Supplier<T> read, T fallback) {
        try {
            return read.get();
        } catch (IllegalStateException notLoaded) {
            return fallback;
        }
    }

    /**
     * Audit of the 1-to-1 intent→effect contract: keys each preset by its action tuple and warns on any that
     * collide (same tuple → the player can't tell them apart). Logged, not fatal.
     */
    private static void auditUniqueness(Collection<AuraPreset> presets) {
        Map<String, java.util.List<String>> byTuple = new HashMap<>();
        for (AuraPreset preset : presets) {
            String key = tupleKey(preset);
            byTuple.computeIfAbsent(key, k -> new java.util.ArrayList<>()).add(preset.id());
        }
        int duplicateGroups = 0;
        for (Map.Entry<String, java.util.List<String>> e : byTuple.entrySet()) {
            if (e.getValue().size() <= 1) continue;
            duplicateGroups++;
            com.telvovel.effectiveinstruments.EffectiveInstrumentsMod.LOGGER.warn(
                    "Duplicate aura action tuple {}: shared by {}", e.getKey(), e.getValue());
        }
        if (duplicateGroups == 0) {
            com.telvovel.effectiveinstruments.EffectiveInstrumentsMod.LOGGER.debug(
                    "Aura uniqueness audit: {} presets, no duplicate action tuples", presets.size());
        }
    }

    /**
     * The action-tuple key used by the uniqueness audit. A spell preset keys on its polarity, tiers and the spell
     * cast (provider, spell, level, placement); any other preset keys on its sorted effect list.
     */
    static String tupleKey(AuraPreset preset) {
        // A TreeSet makes the key independent of tier order. Spell keys include polarity and
        // tiers; effect keys do not.
        String pol = (preset.isOffensive() ? "off" : "pos") + ":" + new java.util.TreeSet<>(preset.supportedTiers());
        if (preset.action() instanceof AuraAction.SpellCast s) {
            return pol + ":spell:" + s.provider() + ":" + s.spellId() + "@" + s.spellLevel() + ":" + s.placement();
        }
        java.util.List<String> parts = new java.util.ArrayList<>(preset.effects().size());
        for (AuraPreset.EffectEntry entry : preset.effects()) {
            // Unregistered effects key as "unknown", so two of them at the same amplifier produce
            // the same key.
            ResourceLocation effId = ForgeRegistries.MOB_EFFECTS.getKey(entry.effect());
            parts.add((effId != null ? effId.toString() : "unknown") + "@" + entry.amplifier());
        }
        // Sorted so effect order does not matter; for example, speed@1 and regeneration@0 give
        // "effects:minecraft:regeneration@0,minecraft:speed@1".
        java.util.Collections.sort(parts);
        return "effects:" + String.join(",", parts);
    }

    /** The candidate map while a rebuild is validating it, otherwise null. */
    @Nullable
    static Map<String, AuraPreset> candidateForTests() { return CANDIDATE.get(); }

    private AuraRegistry() {}
}
