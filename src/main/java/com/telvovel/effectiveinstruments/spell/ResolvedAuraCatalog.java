package com.telvovel.effectiveinstruments.spell;

import com.telvovel.effectiveinstruments.aura.AuraPreset;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * One consistent catalog snapshot: resolved aura entries plus spell resolution
 * and provider status, identified by its revision.
 */
public record ResolvedAuraCatalog(
        long revision,
        SpellProviderMode mode,
        SpellResourceMode resourceMode,
        ProviderStatus providerStatus,
        Map<String, Entry> entries) {

    public record Entry(
            AuraPreset effective,
            AuraPreset source,
            CatalogResolver.Resolution resolution,
            @Nullable SpellInfo spell) {

        /** Actually runnable = enabled and available. */
        public boolean runnable() {
            // A disabled preset is never runnable even when its spell is available, and an enabled
            // preset is not runnable if its spell is unavailable.
            return effective.enabled() && resolution.availability().available();
        }
    }

    public ResolvedAuraCatalog {
        // The copy keeps the caller's iteration order and is read-only, so later changes to the
        // passed map do not reach this snapshot.
        entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    public static ResolvedAuraCatalog empty() {
        // The starting snapshot: revision 0, no entries, and the provider reported as absent.
        return new ResolvedAuraCatalog(0, SpellProviderMode.AUTO,
                SpellResourceMode.INSTRUMENT,
                ProviderStatus.absent("irons_spellbooks"), Map.of());
    }

    public Optional<Entry> get(String id) {
        return Optional.ofNullable(entries.get(id));
    }

    /** Number of entries that resolve to a spell. */
    public long spellEntryCount() {
        // Counts by resolution alone, so disabled or unavailable spell entries are included.
        return entries.values().stream().filter(e -> e.resolution().isSpell()).count();
    }
}
