package com.telvovel.effectiveinstruments.aura;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * The aura action envelope: either a legacy potion-effect list or a spell
 * cast.
 */
public sealed interface AuraAction permits AuraAction.LegacyEffects, AuraAction.SpellCast {

    /** Wire-format type tag. */
    String type();

    /** True iff this action is the legacy potion-effect list. Convenience. */
    default boolean isLegacy() {
        return this instanceof LegacyEffects;
    }

    /** Wraps the legacy {@code effects} array. */
    record LegacyEffects(List<AuraPreset.EffectEntry> effects) implements AuraAction {
        public static final String TYPE = "effects";

        public LegacyEffects {
            // The copy is immutable, so later changes to the caller's list do not reach this
            // record. It throws if the list or any element is null.
            effects = List.copyOf(effects);
        }

        @Override
        public String type() {
            return TYPE;
        }
    }

    /**
     * Casts a spell on the performer.
     *
     * @param provider magic library id (e.g. {@code "irons_spellbooks"})
     * @param spellId  registry id of the spell
     * @param spellLevel spell level
     */
    record SpellCast(
            String provider,
            ResourceLocation spellId,
            int spellLevel,
            Placement placement,
            int minimumIntervalTicks) implements AuraAction {

        /** Wire-format type tag. */
        public static final String TYPE_IRONS = "irons_spell";

        /** Iron's Spells-n-Spellbooks library id. */
        public static final String PROVIDER_IRONS = "irons_spellbooks";

        /**
         * Only the reference fields are checked. spellLevel and minimumIntervalTicks accept any
         * int, including zero and negatives.
         */
        public SpellCast {
            Objects.requireNonNull(provider, "provider");
            Objects.requireNonNull(spellId, "spellId");
            Objects.requireNonNull(placement, "placement");
        }

        @Override
        public String type() {
            // The tag is fixed, whatever the provider value holds.
            return TYPE_IRONS;
        }
    }

    /**
     * Where to anchor the spell. The wire key {@code "ground"} is accepted as
     * {@link #PERFORMER_GROUND}; unknown keys yield {@code null}.
     */
    enum Placement {
        /** Apply spell directly to the performer. */
        PERFORMER,
        /** Apply spell at the performer's ground position. */
        PERFORMER_GROUND;

        public static Placement fromJson(String raw) {
            // A missing key yields null like an unknown key, so callers need one null check.
            if (raw == null) {
                return null;
            }
            // Trimming and Locale.ROOT upper-casing make " ground " match, and they keep
            // locale-specific case rules from changing the letter i.
            return switch (raw.trim().toUpperCase(Locale.ROOT)) {
                case "PERFORMER" -> PERFORMER;
                case "PERFORMER_GROUND", "GROUND" -> PERFORMER_GROUND;
                default -> null;
            };
        }
    }
}
