package com.telvovel.effectiveinstruments.aura;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Metadata authored in a preset's JSON.
 *
 * <p>The provider override names which provider ("legacy" / "irons_spells" / …)
 * a preset asks for.
 */
public record PresetMetadata(int schemaVersion, ProviderOverride providerOverride, String gameplayFingerprint,
                             @Nullable String declaredFingerprintDigest, boolean descriptionIsDefault,
                             boolean iconIsDefault) {
    /**
     * Schema 3, no override, an empty fingerprint and no declared digest.
     */
    public static final PresetMetadata CODE_DEFINED = new PresetMetadata(AuraSchema.CURRENT_VERSION, ProviderOverride.NONE, "", null, false, false);

    /** Null string resolves to {@link #NONE} (auto). Unknown values resolve to null. */
    public enum ProviderOverride {
        NONE, LEGACY, IRON_SPELLS;

        @Nullable
        public static ProviderOverride fromJson(@Nullable String raw) {
            if (raw == null) return NONE;
            // Input is trimmed and lower-cased with Locale.ROOT, so " Legacy " gives LEGACY and a
            // blank string means auto.
            return switch (raw.trim().toLowerCase(java.util.Locale.ROOT)) {
                case "", "auto", "default" -> NONE;
                case "legacy", "effects" -> LEGACY;
                case "irons_spells", "iron_spells", "irons_spellbooks" -> IRON_SPELLS;
                // Unknown values return null rather than NONE, so callers can tell an unrecognised
                // value from auto.
                default -> null;
            };
        }
    }
}
