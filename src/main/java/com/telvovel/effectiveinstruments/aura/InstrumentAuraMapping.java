/*
 * Answers per-instrument aura questions from one shared MappingTable built for the stationary
 * tier, and the lookups return null when an instrument has no entry. Each lookup calls TABLE.get
 * and turns the entry's default id, allowed list or source into the shape it returns.
 * getAllowedAuras passes the table's view to AuraRegistry to choose stationary presets. The
 * polarity-pair check and the shipped-id list read ShippedMappings directly, not the table.
 */
package com.telvovel.effectiveinstruments.aura;

import com.telvovel.effectiveinstruments.data.AuraDataSources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Maps instruments to the stationary auras they may emit. Lookups go through the shared {@link MappingTable}.
 */
public final class InstrumentAuraMapping {

    /** Result of a config lookup. */
    public record InstrumentAuraConfig(String defaultAuraId, List<String> allowedAuraIds) {}

    /**
     * Static and shared, so every lookup here and every caller of table() sees the same entries.
     */
    static final MappingTable TABLE = new MappingTable(
            BuffTier.STATIONARY,
            AuraDataSources.Kind.INSTRUMENT_MAP,
            "instrument_auras.json",
            ".instrument_offensive_migration_done",
            List.of(".instrument_unique_assignment_v2_done", ".instrument_unique_assignment_v1_done"),
            ShippedMappings.legacyPre144Stationary());

    private InstrumentAuraMapping() {}

    /** The shared mapping table. */
    public static MappingTable table() { return TABLE; }

    @Nullable
    public static String getDefaultAuraId(ResourceLocation instrumentId) {
        MappingAssembler.Entry e = TABLE.get(instrumentId);
        return e != null ? e.defaultId() : null;
    }

    @Nullable
    public static InstrumentAuraConfig getConfig(ResourceLocation instrumentId) {
        MappingAssembler.Entry e = TABLE.get(instrumentId);
        // A new record is built on each call from the entry's default id and allowed list.
        return e == null ? null : new InstrumentAuraConfig(e.defaultId(), e.allowed());
    }

    @Nullable
    public static String sourceOf(ResourceLocation instrumentId) {
        MappingAssembler.Entry e = TABLE.get(instrumentId);
        return e == null ? null : e.source();
    }

    public static List<AuraPreset> getAllowedAuras(@Nullable ResourceLocation instrumentId) {
        return AuraRegistry.allowedPresets(BuffTier.STATIONARY, TABLE.view(instrumentId));
    }

    public static int getMappingCount() { return TABLE.entries().size(); }

    public static Map<ResourceLocation, InstrumentAuraConfig> all() {
        // The LinkedHashMap keeps the table's iteration order, and the unmodifiable wrapper stops
        // callers from editing the result.
        Map<ResourceLocation, InstrumentAuraConfig> out = new LinkedHashMap<>();
        for (var e : TABLE.entries().entrySet())
            out.put(e.getKey(), new InstrumentAuraConfig(e.getValue().defaultId(), e.getValue().allowed()));
        return Collections.unmodifiableMap(out);
    }

    /** True when some shipped stationary mapping pairs exactly these positive and offensive aura ids. */
    public static boolean isKnownPolarityPair(String positiveId, String offensiveId) {
        if (positiveId == null || offensiveId == null) return false;
        for (ShippedMappings.Pair p : ShippedMappings.stationary().values()) {
            // Both ids must match within one pair, so a positive id from one instrument with an
            // offensive id from another gives false.
            if (p.positive().equals(positiveId) && p.offensive().equals(offensiveId)) return true;
        }
        return false;
    }

    /** Every instrument the shipped defaults name. */
    public static List<String> shippedInstrumentIds() { return new ArrayList<>(ShippedMappings.stationary().keySet()); }
}
