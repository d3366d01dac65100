package com.telvovel.effectiveinstruments.spell;

import com.telvovel.effectiveinstruments.aura.Polarity;
import com.telvovel.effectiveinstruments.aura.PresetMetadata;

import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Decides whether a preset resolves to a catalog spell, a custom spell, or its
 * legacy effects.
 *
 * <p>Rules, in order:
 * <ol>
 *   <li>An explicit spell declaration keeps its meaning; a missing or failing
 *       declaration is reported rather than erased.</li>
 *   <li>{@link ShippedState#NOT_SHIPPED} never owns a catalog spell.</li>
 *   <li>The legacy path is the fallback: providerMode=LEGACY,
 *       replaceBuiltInDefaults=false, a customized shipped default, or a
 *       per-preset {@code "legacy"} override all fall back to it.</li>
 * </ol>
 */
public final class CatalogResolver {

    /** The disposition of a preset. */
    public enum Kind { LEGACY, CATALOG_SPELL, CUSTOM_SPELL }

    /**
     * Whether the preset is recognized as untouched shipped content, a
     * customized shipped preset, or not shipped content at all. Customized
     * presets never receive the automatic catalog rule, but an explicit
     * {@code "provider": "irons_spells"} opt-in still resolves them.
     */
    public enum ShippedState { NOT_SHIPPED, UNTOUCHED, CUSTOMIZED }

    /** Why the resolution came out the way it did. */
    public enum Explanation {
        /** Custom preset keeps its own effects. */
        CUSTOM_LEGACY("custom preset: keeps its own effects"),
        /** Recognized untouched shipped default → catalog spell. */
        CATALOG_SPELL("untouched shipped default: replaced in memory by its catalog spell"),
        /** A customized shipped default that opted in to its catalog spell. */
        CATALOG_SPELL_OPT_IN("customized shipped preset opted in with \"provider\": \"irons_spells\""),
        /** An explicit spell action bypasses every default-replacement rule. */
        CUSTOM_SPELL("explicit spell action declared by the preset"),
        /** The per-preset {@code "provider": "legacy"} override. */
        OVERRIDE_LEGACY("preset file declares \"provider\": \"legacy\""),
        /** Server chose LEGACY wholesale. */
        MODE_LEGACY("server providerMode=LEGACY"),
        /** replaceBuiltInDefaults=false, so shipped presets keep their effects. */
        REPLACEMENT_DISABLED("server replaceBuiltInDefaults=false"),
        /** Shipped id, but the gameplay fields have been edited. */
        CUSTOMIZED("gameplay fields differ from every recognized shipped default: kept as authored"),
        /** AUTO with Iron's absent keeps the instrument working on legacy effects. */
        PROVIDER_FALLBACK("Iron's spell provider unavailable: AUTO uses the legacy effects"),
        /** IRON_SPELLS demanded by configuration but the provider is missing. */
        PROVIDER_REQUIRED("providerMode=IRON_SPELLS but the Iron's spell provider is unavailable"),
        /** The polarity contradicts the catalog spell. */
        POLARITY_MISMATCH("opt-in ignored: preset polarity does not match its catalog spell");

        private final String detail;

        Explanation(String detail) {
            this.detail = detail;
        }

        public String detail() {
            return detail;
        }
    }

    /** Everything the resolver needs, named fields instead of positional booleans. */
    public record Facts(
            String id,
            Polarity polarity,
            ShippedState shippedState,
            PresetMetadata.ProviderOverride override,
            @Nullable String declaredSpellId,
            int declaredSpellLevel,
            @Nullable String declaredPlacement) {
    }

    /** The provider surface the resolver consumes. */
    public interface ProviderView {
        boolean available();

        SpellCheck check(String spellId, int level);

        ProviderView ABSENT = new ProviderView() {
            @Override
            public boolean available() {
                return false;
            }

            @Override
            public SpellCheck check(String spellId, int level) {
                return SpellCheck.of(SpellAvailability.PROVIDER_UNAVAILABLE, "provider absent");
            }
        };
    }

    /**
     * The whole decision. {@code detail} is the provider message, or a short
     * reason; empty for legacy fallbacks.
     */
    public record Resolution(
            Kind kind,
            @Nullable String spellId,
            int level,
            SpellAvailability availability,
            Explanation explanation,
            String detail) {

        /**
         * True for both catalog and custom spells, even when availability says the spell cannot
         * run.
         */
        public boolean isSpell() {
            return kind != Kind.LEGACY;
        }
    }

    /**
     * The order of the checks decides which Explanation is reported. Each early return hides every
     * rule below it.
     */
    public static Resolution resolve(Facts facts,
                                     SpellProviderMode mode,
                                     boolean replaceBuiltInDefaults,
                                     ProviderView provider) {
        // An explicit declaration is settled here before shipped state, overrides or replacement
        // are looked at. So a declared spell always resolves to CUSTOM_SPELL.
        if (facts.declaredSpellId() != null) {
            // Declared levels below one are raised to one, so 0 or -2 resolve at level 1.
            int level = Math.max(1, facts.declaredSpellLevel());
            // Under LEGACY mode the declaration stays a spell, reported as PROVIDER_DISABLED,
            // rather than quietly becoming legacy.
            if (mode == SpellProviderMode.LEGACY) {
                return new Resolution(Kind.CUSTOM_SPELL, facts.declaredSpellId(), level,
                        SpellAvailability.PROVIDER_DISABLED, Explanation.CUSTOM_SPELL, "providerMode=LEGACY");
            }
            if (!provider.available()) {
                return new Resolution(Kind.CUSTOM_SPELL, facts.declaredSpellId(), level,
                        SpellAvailability.PROVIDER_UNAVAILABLE, Explanation.CUSTOM_SPELL, "");
            }
            SpellCheck check = provider.check(facts.declaredSpellId(), level);
            // Report a polarity mismatch between the adapter and the preset.
            if (check.availability().available()) {
                // Only POSITIVE polarity expects a support adapter; any other polarity expects an
                // offensive one. A null support from the check skips this test.
                boolean wantSupport = facts.polarity() == Polarity.POSITIVE;
                if (check.support() != null && check.support() != wantSupport) {
                    return new Resolution(Kind.CUSTOM_SPELL, facts.declaredSpellId(), level,
                            SpellAvailability.NO_ADAPTER, Explanation.CUSTOM_SPELL,
                            "adapter is " + (check.support() ? "support" : "offensive")
                                    + " but the preset polarity is " + facts.polarity());
                }
                // A declared placement the adapter does not use is an authoring error.
                if (check.placement() != null
                        && facts.declaredPlacement() != null
                        && !check.placement().equals(facts.declaredPlacement())) {
                    return new Resolution(Kind.CUSTOM_SPELL, facts.declaredSpellId(), level,
                            SpellAvailability.NO_ADAPTER, Explanation.CUSTOM_SPELL,
                            "adapter requires placement " + check.placement()
                                    + " but the preset declares " + facts.declaredPlacement());
                }
            }
            // When the check is not available, its availability and detail pass through unchanged.
            // A null detail becomes empty.
            return new Resolution(Kind.CUSTOM_SPELL, facts.declaredSpellId(), level,
                    check.availability(), Explanation.CUSTOM_SPELL, nullToEmpty(check.detail()));
        }
        // NOT_SHIPPED presets skip the catalog lookup even when their id equals a shipped aura id.
        Optional<DefaultSpellCatalog.CatalogSpell> catalog = facts.shippedState() == ShippedState.NOT_SHIPPED
                ? Optional.empty()
                : DefaultSpellCatalog.spellFor(facts.id());
        if (catalog.isEmpty()) {
            return legacy(Explanation.CUSTOM_LEGACY);
        }
        DefaultSpellCatalog.CatalogSpell spell = catalog.get();
        // The per-preset legacy override beats the server mode. The server mode beats
        // replaceBuiltInDefaults, which beats the customization test.
        if (facts.override() == PresetMetadata.ProviderOverride.LEGACY) {
            return legacy(Explanation.OVERRIDE_LEGACY);
        }
        if (mode == SpellProviderMode.LEGACY) {
            return legacy(Explanation.MODE_LEGACY);
        }
        // An IRON_SPELLS override gets past both REPLACEMENT_DISABLED and CUSTOMIZED, but not the
        // polarity check.
        boolean optIn = facts.override() == PresetMetadata.ProviderOverride.IRON_SPELLS;
        if (!replaceBuiltInDefaults && !optIn) {
            return legacy(Explanation.REPLACEMENT_DISABLED);
        }
        boolean untouched = facts.shippedState() == ShippedState.UNTOUCHED;
        if (!untouched && !optIn) {
            return legacy(Explanation.CUSTOMIZED);
        }
        // Polarity is validated against the catalog, so a wrong opt-in
        // degrades to legacy.
        boolean polarityMatches = spell.support() == (facts.polarity() == Polarity.POSITIVE);
        if (!polarityMatches) {
            return legacy(Explanation.POLARITY_MISMATCH);
        }
        Explanation why = untouched ? Explanation.CATALOG_SPELL : Explanation.CATALOG_SPELL_OPT_IN;
        // This point is reached only by untouched presets or opt-ins whose polarity matches.
        if (!provider.available()) {
            // AUTO falls back to the legacy effects; an explicit IRON_SPELLS
            // demand with Iron's absent says why instead.
            if (mode == SpellProviderMode.AUTO) {
                return legacy(Explanation.PROVIDER_FALLBACK);
            }
            // Any mode that is neither LEGACY nor AUTO reports the catalog spell as unavailable
            // here instead of falling back.
            return new Resolution(Kind.CATALOG_SPELL, spell.spellId(), DefaultSpellCatalog.DEFAULT_SPELL_LEVEL,
                    SpellAvailability.PROVIDER_UNAVAILABLE, Explanation.PROVIDER_REQUIRED, "");
        }
        // Catalog spells are always checked and resolved at DEFAULT_SPELL_LEVEL.
        SpellCheck check = provider.check(spell.spellId(), DefaultSpellCatalog.DEFAULT_SPELL_LEVEL);
        return new Resolution(Kind.CATALOG_SPELL, spell.spellId(), DefaultSpellCatalog.DEFAULT_SPELL_LEVEL,
                check.availability(), why, nullToEmpty(check.detail()));
    }

    /**
     * Every legacy result has no spell id, level 0 and AVAILABLE, whatever the provider state.
     */
    private static Resolution legacy(Explanation why) {
        return new Resolution(Kind.LEGACY, null, 0, SpellAvailability.AVAILABLE, why, "");
    }

    private static String nullToEmpty(@Nullable String s) {
        return s == null ? "" : s;
    }

    private CatalogResolver() {
    }
}
