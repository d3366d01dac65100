package com.telvovel.effectiveinstruments.aura;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * The selection rules in one place, written without any game state.
 *
 * <p>Which ids a player may choose, and what actually plays when a saved
 * choice no longer applies. The functions take plain data, so the decisions
 * can be tested away from the server.</p>
 */
public final class SelectionRules {
    /** The facts about a preset the rules decide from, and nothing else. */
    public record PresetView(String id, boolean enabled, boolean stationary,
                             boolean mobile, boolean showInSelector) {
        public boolean supports(BuffTier tier) {
            // Any tier other than STATIONARY reads the mobile flag.
            return tier == BuffTier.STATIONARY ? stationary : mobile;
        }

        public static PresetView of(AuraPreset preset) {
            return new PresetView(preset.id(), preset.enabled(),
                    preset.supports(BuffTier.STATIONARY), preset.supports(BuffTier.MOBILE),
                    preset.showInSelector());
        }
    }

    /** A scope's reviewed curation. */
    public record MappingView(String defaultId, List<String> allowed) {}

    /** What playback does, and why. */
    public enum Reason { DEFAULT, EXPLICIT, OFF, NO_MAPPING, SAVED_CHOICE_UNAVAILABLE, DEFAULT_UNAVAILABLE }

    public record Outcome(@Nullable String auraId, Reason reason) {}

    /** A preset is usable in a tier when it exists, is enabled and supports the tier. */
    public static boolean usable(@Nullable PresetView p, BuffTier tier) {
        return p != null && p.enabled() && p.supports(tier);
    }

    /**
     * The ids a player may choose — from the scope's curation when it has one,
     * from the visible catalogue when it does not.
     */
    public static List<String> allowedIds(BuffTier tier, @Nullable MappingView mapping,
                                          Map<String, PresetView> presets,
                                          Collection<PresetView> orderedPresets) {
        var out = new ArrayList<String>();
        // With a mapping, the curation's order is kept and duplicates are dropped. The visibility
        // filter applies only to STATIONARY, so hidden presets stay choosable in MOBILE.
        if (mapping != null) {
            for (var id : mapping.allowed()) {
                var p = presets.get(id);
                if (!usable(p, tier)) continue;
                // p is non-null here because usable returned true.
                if (tier == BuffTier.STATIONARY && !p.showInSelector()) continue;
                if (!out.contains(id)) out.add(id);
            }
            return out;
        }
        // Without a mapping, presets must be visible in every tier. Duplicates in orderedPresets
        // are kept.
        for (var p : orderedPresets) {
            if (usable(p, tier) && p.showInSelector()) out.add(p.id());
        }
        return out;
    }

    /** Whether an aura id is among the ids a player may choose. */
    public static boolean accepts(BuffTier tier, String auraId, @Nullable MappingView mapping,
                                  Map<String, PresetView> presets,
                                  Collection<PresetView> orderedPresets) {
        // The whole allowed list is rebuilt on every call.
        return allowedIds(tier, mapping, presets, orderedPresets).contains(auraId);
    }

    /**
     * What plays. A saved choice wins when it is EXPLICIT and still allowed;
     * otherwise an available mapped default plays. A stale explicit choice is
     * reported as {@link Reason#SAVED_CHOICE_UNAVAILABLE}.
     */
    public static Outcome resolve(BuffTier tier, SelectionMode mode, @Nullable String explicitId,
                                  @Nullable MappingView mapping,
                                  Map<String, PresetView> presets,
                                  Collection<PresetView> orderedPresets) {
        // OFF wins before any preset is looked up.
        if (mode == SelectionMode.OFF) return new Outcome(null, Reason.OFF);

        boolean savedUnavailable = false;
        // EXPLICIT with a null id behaves like DEFAULT and is not reported as stale.
        if (mode == SelectionMode.EXPLICIT && explicitId != null) {
            if (accepts(tier, explicitId, mapping, presets, orderedPresets)) {
                return new Outcome(explicitId, Reason.EXPLICIT);
            }
            savedUnavailable = true;
        }

        // With no mapping nothing plays by default, even when the catalogue has usable presets.
        if (mapping == null) {
            return new Outcome(null, savedUnavailable
                ? Reason.SAVED_CHOICE_UNAVAILABLE : Reason.NO_MAPPING);
        }
        // The default only has to be usable. It need not appear in the allowed list or be visible.
        if (usable(presets.get(mapping.defaultId()), tier)) {
            return new Outcome(mapping.defaultId(), savedUnavailable
                ? Reason.SAVED_CHOICE_UNAVAILABLE : Reason.DEFAULT);
        }
        // This reason replaces SAVED_CHOICE_UNAVAILABLE. For example, a stale explicit choice plus
        // a disabled default reports DEFAULT_UNAVAILABLE.
        return new Outcome(null, Reason.DEFAULT_UNAVAILABLE);
    }

    private SelectionRules() {}
}
