/*
 * Gives static access to one MappingTable for the MOBILE tier, built once at class load, and turns
 * its entries into read-only snapshots. Lookups and counts read the table directly. resolveFor
 * instead goes through AuraRegistry's selection rules for the MOBILE tier and then fetches the
 * chosen preset by id.
 */
package com.telvovel.effectiveinstruments.aura;

import com.telvovel.effectiveinstruments.data.AuraDataSources;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

/**
 * Maps mobile instruments (Immersive Melodies) to the mobile auras they may emit: the mobile twin of
 * {@link InstrumentAuraMapping}, over the same {@link MappingTable}. Its config-folder layer is
 * {@code config/effective_instruments/mobile_instrument_auras.json}.
 */
public final class MobileInstrumentAuraMapping {

    /** Result of a config lookup. */
    public record MobileAuraConfig(String defaultAuraId, List<String> allowedAuraIds) {}

    /**
     * Built once when the class loads. The mobile table has no legacy shared defaults, so its unique-assignment
     * scrub never runs.
     */
    static final MappingTable TABLE = new MappingTable(
            BuffTier.MOBILE,
            AuraDataSources.Kind.MOBILE_INSTRUMENT_MAP,
            "mobile_instrument_auras.json",
            ".mobile_instrument_offensive_migration_done",
            List.of(),
            Map.of());

    private MobileInstrumentAuraMapping() {}

    /** The shared mapping table. */
    public static MappingTable table() { return TABLE; }

    public static boolean hasMapping(ResourceLocation instrumentId) {
        // Any non-null table entry counts as a mapping, whatever that entry holds.
        return TABLE.get(instrumentId) != null;
    }

    public static int getMappingCount() { return TABLE.entries().size(); }

    /** A snapshot in the table's order that callers cannot modify; later table changes do not show up in it. */
    public static Map<ResourceLocation, MobileAuraConfig> all() {
        // LinkedHashMap keeps the iteration order of the table's entries; each entry becomes a
        // MobileAuraConfig of its default id and allowed list.
        Map<ResourceLocation, MobileAuraConfig> out = new LinkedHashMap<>();
        for (var e : TABLE.entries().entrySet())
            out.put(e.getKey(), new MobileAuraConfig(e.getValue().defaultId(), e.getValue().allowed()));
        return Collections.unmodifiableMap(out);
    }

    /**
     * The effective preset that {@code performer}'s stored mobile choice for {@code instrument} plays, or null when
     * nothing plays (choice OFF, no mapping, default unavailable).
     */
    @Nullable
    public static AuraPreset resolveFor(@Nullable MinecraftServer server, UUID performer,
                                        @Nullable ResourceLocation instrument) {
        SelectionRules.Outcome outcome = AuraRegistry.resolveSelection(server, performer, BuffTier.MOBILE, instrument);
        // Null comes from two paths: the outcome carries no aura id, or the id names no preset in
        // the registry. Example: a stored choice of OFF gives a null id and returns null without a
        // registry lookup.
        return outcome.auraId() == null ? null : AuraRegistry.getById(outcome.auraId()).orElse(null);
    }
}
