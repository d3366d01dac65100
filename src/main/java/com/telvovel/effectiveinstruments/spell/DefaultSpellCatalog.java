/*
 * Holds the fixed table that maps each shipped aura id to the catalog spell that replaces it,
 * grouped per instrument into a positive and an offensive aura. PAIRS is written through the
 * stationary and mobile helpers, and the static block then folds it into AURA_TO_SPELL. That block
 * fails class loading on a repeated aura id or on a pair whose spells carry the wrong support
 * flags. CatalogSpell carries each spell's id, support flag, field kind and ground placement.
 * CatalogResolver calls spellFor to find a preset's catalog spell and compares its support flag
 * with the preset's polarity.
 */
package com.telvovel.effectiveinstruments.spell;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The shipped Iron's Spells catalog: which spell each default aura maps to,
 * its polarity, and whether it is placed on the ground.
 */
public final class DefaultSpellCatalog {

    /** The level every default catalog spell is cast at. */
    public static final int DEFAULT_SPELL_LEVEL = 1;

    /**
     * Says whether a catalog spell acts once or leaves a lasting field; in the constants below
     * every PERSISTENT_FIELD spell is also ground-placed and every INSTANT one is not.
     */
    public enum FieldKind {
        /** Takes effect once at cast. */
        INSTANT,
        /** Persists after the cast. */
        PERSISTENT_FIELD
    }

    /**
     * The eight catalog spells, keyed by their {@code irons_spellbooks:} id,
     * each with a two-letter short code.
     */
    public enum CatalogSpell {
        /**
         * Arguments run code, namespaced spell id, support flag, field kind, ground placement;
         * healing circle is the only support spell that leaves a persistent ground field.
         */
        HEALING_CIRCLE("HC", "irons_spellbooks:healing_circle", true, FieldKind.PERSISTENT_FIELD, true),
        /**
         * FORTIFY and CLEANSE are the other support spells, both instant and not ground-placed, so
         * they may fill only the positive slot of a pair.
         */
        FORTIFY("FT", "irons_spellbooks:fortify", true, FieldKind.INSTANT, false),
        CLEANSE("CL", "irons_spellbooks:cleanse", true, FieldKind.INSTANT, false),
        /**
         * From here on support is false: these five spells may fill only the offensive slot of a
         * pair, or the static block throws.
         */
        FROSTWAVE("FW", "irons_spellbooks:frostwave", false, FieldKind.INSTANT, false),
        HEAT_SURGE("HS", "irons_spellbooks:heat_surge", false, FieldKind.INSTANT, false),
        SHOCKWAVE("SW", "irons_spellbooks:shockwave", false, FieldKind.INSTANT, false),
        /**
         * Earthquake and poison splash are the offensive spells that persist and are
         * ground-placed; the other three offensive spells are instant.
         */
        EARTHQUAKE("EQ", "irons_spellbooks:earthquake", false, FieldKind.PERSISTENT_FIELD, true),
        /**
         * values() returns the constants in this order, which is the order bySpellId scans them.
         */
        POISON_SPLASH("PS", "irons_spellbooks:poison_splash", false, FieldKind.PERSISTENT_FIELD, true);

        /**
         * The two-letter code is stored as given; nothing in this class looks a spell up by it.
         */
        private final String code;
        /**
         * Always namespaced with a colon, which spellPath relies on to split off the path.
         */
        private final String spellId;
        /**
         * True for spells meant for a positive aura; the static block checks pairs against it, and
         * CatalogResolver compares it with the preset's polarity to decide on a mismatch fallback.
         */
        private final boolean support;
        private final FieldKind kind;
        private final boolean groundPlaced;

        /**
         * Stores the arguments unchanged; spellPath and descriptionKey are derived from spellId
         * again on each call rather than cached.
         */
        CatalogSpell(String code, String spellId, boolean support, FieldKind kind, boolean groundPlaced) {
            this.code = code;
            this.spellId = spellId;
            this.support = support;
            this.kind = kind;
            this.groundPlaced = groundPlaced;
        }

        public String code() {
            return code;
        }

        /**
         * The full namespaced id, used as the match key in bySpellId and passed to the provider
         * check by CatalogResolver.
         */
        public String spellId() {
            return spellId;
        }

        /**
         * Cuts after the first colon, so irons_spellbooks:frostwave yields frostwave; with no
         * colon indexOf returns -1 and the whole id is kept.
         */
        public String spellPath() {
            return spellId.substring(spellId.indexOf(':') + 1);
        }

        public boolean support() {
            return support;
        }

        public FieldKind kind() {
            return kind;
        }

        /**
         * Held as its own flag beside kind, though in the shipped constants the two always agree.
         */
        public boolean groundPlaced() {
            return groundPlaced;
        }

        /** The generic localized catalog description line for this spell. */
        public String descriptionKey() {
            // The key is built from the path, so HEALING_CIRCLE gives
            // aura.effectiveinstruments.spell_description.healing_circle; changing a spell id
            // changes the key that is looked up.
            return "aura.effectiveinstruments.spell_description." + spellPath();
        }

        /**
         * Linear scan over all constants matching the full namespaced id; a bare path such as
         * cleanse, or null, matches nothing and returns empty.
         */
        public static Optional<CatalogSpell> bySpellId(String id) {
            for (CatalogSpell spell : values()) {
                if (spell.spellId.equals(id)) {
                    return Optional.of(spell);
                }
            }
            return Optional.empty();
        }
    }

    /** One instrument's two shipped auras and the spells they map to. */
    public record InstrumentPair(String instrumentId,
                                 boolean mobile,
                                 String positiveAuraId,
                                 CatalogSpell positiveSpell,
                                 String offensiveAuraId,
                                 CatalogSpell offensiveSpell) {
    }

    /** All shipped instruments, in declaration order. */
    private static final List<InstrumentPair> PAIRS = List.of(
            stationary("genshinstrument:windsong_lyre", "zephyrs_blessing", CatalogSpell.HEALING_CIRCLE,
                    "zephyrs_wrath", CatalogSpell.FROSTWAVE),
            stationary("genshinstrument:vintage_lyre", "echoes_of_antiquity", CatalogSpell.HEALING_CIRCLE,
                    "echoes_of_decay", CatalogSpell.POISON_SPLASH),
            stationary("genshinstrument:floral_zither", "bloom_veil", CatalogSpell.FORTIFY,
                    "withering_bloom", CatalogSpell.POISON_SPLASH),
            stationary("genshinstrument:glorious_drum", "warcry_cadence", CatalogSpell.FORTIFY,
                    "battle_fanfare", CatalogSpell.SHOCKWAVE),
            stationary("genshinstrument:nightwind_horn", "moonlit_passage", CatalogSpell.CLEANSE,
                    "ebon_dirge", CatalogSpell.FROSTWAVE),
            stationary("genshinstrument:ukulele", "sunkissed_serenade", CatalogSpell.CLEANSE,
                    "mischief_melody", CatalogSpell.HEAT_SURGE),
            stationary("genshinstrument:djem_djem_drum", "rhythm_of_the_earth", CatalogSpell.FORTIFY,
                    "earth_tremor", CatalogSpell.EARTHQUAKE),
            stationary("evenmoreinstruments:guitar", "wanderers_anthem", CatalogSpell.HEALING_CIRCLE,
                    "storm_drifter", CatalogSpell.SHOCKWAVE),
            stationary("evenmoreinstruments:keyboard", "harmonic_resonance", CatalogSpell.HEALING_CIRCLE,
                    "discordant_chord", CatalogSpell.SHOCKWAVE),
            stationary("evenmoreinstruments:koto", "tranquil_current", CatalogSpell.CLEANSE,
                    "fathomless_pull", CatalogSpell.FROSTWAVE),
            stationary("evenmoreinstruments:pipa", "silk_road_vigor", CatalogSpell.FORTIFY,
                    "winds_of_war", CatalogSpell.HEAT_SURGE),
            stationary("evenmoreinstruments:saxophone", "smoky_allure", CatalogSpell.HEALING_CIRCLE,
                    "bleeding_note", CatalogSpell.HEAT_SURGE),
            stationary("evenmoreinstruments:shamisen", "ghost_flame", CatalogSpell.CLEANSE,
                    "spectral_wail", CatalogSpell.HEAT_SURGE),
            stationary("evenmoreinstruments:trombone", "bulwark_fanfare", CatalogSpell.FORTIFY,
                    "obsidian_blast", CatalogSpell.SHOCKWAVE),
            stationary("evenmoreinstruments:violin", "heartstring_aria", CatalogSpell.HEALING_CIRCLE,
                    "dirge_of_grief", CatalogSpell.FROSTWAVE),
            stationary("evenmoreinstruments:harp_note_block_instrument", "skyward_zephyr", CatalogSpell.HEALING_CIRCLE,
                    "skyward_blight", CatalogSpell.FROSTWAVE),
            stationary("evenmoreinstruments:bass_note_block_instrument", "rumbling_anthem", CatalogSpell.FORTIFY,
                    "rumbling_curse", CatalogSpell.EARTHQUAKE),
            stationary("evenmoreinstruments:basedrum_note_block_instrument", "thunderous_cadence", CatalogSpell.FORTIFY,
                    "thunderous_dirge", CatalogSpell.SHOCKWAVE),
            stationary("evenmoreinstruments:snare_note_block_instrument", "drumline_vigor", CatalogSpell.FORTIFY,
                    "drumline_blight", CatalogSpell.HEAT_SURGE),
            stationary("evenmoreinstruments:hat_note_block_instrument", "artisan_tempo", CatalogSpell.CLEANSE,
                    "artisan_curse", CatalogSpell.FROSTWAVE),
            stationary("evenmoreinstruments:bell_note_block_instrument", "chiming_revival", CatalogSpell.CLEANSE,
                    "tolling_entropy", CatalogSpell.SHOCKWAVE),
            stationary("evenmoreinstruments:chime_note_block_instrument", "starlit_grace", CatalogSpell.HEALING_CIRCLE,
                    "starlit_malice", CatalogSpell.FROSTWAVE),
            stationary("evenmoreinstruments:flute_note_block_instrument", "fleetfoot_lilt", CatalogSpell.HEALING_CIRCLE,
                    "fleetfoot_fall", CatalogSpell.FROSTWAVE),
            stationary("evenmoreinstruments:guitar_note_block_instrument", "troubadour_march", CatalogSpell.HEALING_CIRCLE,
                    "troubadour_dirge", CatalogSpell.HEAT_SURGE),
            stationary("evenmoreinstruments:xylophone_note_block_instrument", "craftwork_rondo", CatalogSpell.CLEANSE,
                    "craftwork_rot", CatalogSpell.POISON_SPLASH),
            stationary("evenmoreinstruments:iron_xylophone_note_block_instrument", "ironwright_anthem", CatalogSpell.FORTIFY,
                    "ironwright_curse", CatalogSpell.SHOCKWAVE),
            stationary("evenmoreinstruments:cow_bell_note_block_instrument", "pasture_serenade", CatalogSpell.CLEANSE,
                    "pasture_rot", CatalogSpell.POISON_SPLASH),
            stationary("evenmoreinstruments:didgeridoo_note_block_instrument", "hearthlight_drone", CatalogSpell.FORTIFY,
                    "hearthshade_dirge", CatalogSpell.EARTHQUAKE),
            stationary("evenmoreinstruments:bit_note_block_instrument", "pixel_pulse", CatalogSpell.CLEANSE,
                    "pixel_rot", CatalogSpell.SHOCKWAVE),
            stationary("evenmoreinstruments:banjo_note_block_instrument", "wayfinders_reel", CatalogSpell.HEALING_CIRCLE,
                    "wayfinders_lament", CatalogSpell.HEAT_SURGE),
            stationary("evenmoreinstruments:pling_note_block_instrument", "bellwether_toll", CatalogSpell.CLEANSE,
                    "bellwether_rot", CatalogSpell.FROSTWAVE),
            mobile("immersive_melodies:flute", "windstep_mobile", CatalogSpell.HEALING_CIRCLE,
                    "gale_shock_mobile", CatalogSpell.FROSTWAVE),
            mobile("immersive_melodies:lute", "traveler_hum_mobile", CatalogSpell.CLEANSE,
                    "calamitys_chant_mobile", CatalogSpell.HEAT_SURGE),
            mobile("immersive_melodies:piano", "measured_tempo_mobile", CatalogSpell.FORTIFY,
                    "iron_hammer_mobile", CatalogSpell.SHOCKWAVE),
            mobile("immersive_melodies:vielle", "hearthsong_mobile", CatalogSpell.HEALING_CIRCLE,
                    "winters_chill_mobile", CatalogSpell.FROSTWAVE),
            mobile("immersive_melodies:didgeridoo", "earthpulse_mobile", CatalogSpell.FORTIFY,
                    "stone_ward_mobile", CatalogSpell.EARTHQUAKE),
            mobile("immersive_melodies:bagpipe", "steadfast_drone_mobile", CatalogSpell.FORTIFY,
                    "battle_march_mobile", CatalogSpell.HEAT_SURGE),
            mobile("immersive_melodies:trumpet", "brass_call_mobile", CatalogSpell.FORTIFY,
                    "war_cry_mobile", CatalogSpell.SHOCKWAVE),
            mobile("immersive_melodies:tiny_drum", "march_tap_mobile", CatalogSpell.FORTIFY,
                    "war_drum_mobile", CatalogSpell.EARTHQUAKE),
            mobile("immersive_melodies:triangle", "clear_ping_mobile", CatalogSpell.CLEANSE,
                    "echoing_chill_mobile", CatalogSpell.FROSTWAVE),
            mobile("immersive_melodies:handpan", "stillwater_mobile", CatalogSpell.CLEANSE,
                    "abyssal_rattle_mobile", CatalogSpell.POISON_SPLASH),
            mobile("immersive_melodies:ender_bass", "shade_resonance_mobile", CatalogSpell.FORTIFY,
                    "soul_tremor_mobile", CatalogSpell.HEAT_SURGE));

    /** Aura id → catalog spell, built once and verified duplicate-free. */
    private static final Map<String, CatalogSpell> AURA_TO_SPELL;

    static {
        // A LinkedHashMap keeps aura ids in PAIRS order, positive before offensive, so auraToSpell
        // iterates in declaration order.
        Map<String, CatalogSpell> map = new LinkedHashMap<>();
        // A duplicate aura id or a pair with the wrong polarity fails at class load.
        for (InstrumentPair pair : PAIRS) {
            // Both ids of a pair are inserted before its polarity test, so a duplicate id is
            // reported first even when the pair's polarity is also wrong.
            put(map, pair.positiveAuraId(), pair.positiveSpell());
            put(map, pair.offensiveAuraId(), pair.offensiveSpell());
            // A pair is valid only when its positive spell is a support spell and its offensive
            // spell is not; a positive slot holding FROSTWAVE would throw here, leaving the class
            // unusable.
            if (!pair.positiveSpell().support() || pair.offensiveSpell().support()) {
                throw new IllegalStateException("Polarity mismatch in catalog pair " + pair.instrumentId());
            }
        }
        // The backing map is referenced nowhere else, so after class loading the table cannot
        // change and callers of auraToSpell cannot write through the view.
        AURA_TO_SPELL = Collections.unmodifiableMap(map);
    }

    /**
     * Helper for the static block that turns a repeated aura id into an error instead of a silent
     * overwrite.
     */
    private static void put(Map<String, CatalogSpell> map, String auraId, CatalogSpell spell) {
        // Map.put returns the previous value; every spell in PAIRS is a non-null constant, so a
        // non-null return means this aura id was already present.
        if (map.put(auraId, spell) != null) {
            throw new IllegalStateException("Aura " + auraId + " mapped twice in the spell catalog");
        }
    }

    /**
     * List.of gives an immutable list, so callers get the shipped pairs in declaration order and
     * cannot alter them.
     */
    public static List<InstrumentPair> pairs() {
        return PAIRS;
    }

    /** The catalog spell a shipped aura maps to, empty for anything else. */
    public static Optional<CatalogSpell> spellFor(String auraId) {
        // Lookup is by exact aura id only; instrument ids and unknown or customized ids return
        // empty, which CatalogResolver treats as the legacy path.
        return Optional.ofNullable(AURA_TO_SPELL.get(auraId));
    }

    /** The full shipped-aura → spell table. */
    public static Map<String, CatalogSpell> auraToSpell() {
        // The same unmodifiable view built at class load, covering both auras of every pair.
        return AURA_TO_SPELL;
    }

    /**
     * Builds a pair with the mobile flag false; mobile below differs only in setting it true.
     */
    private static InstrumentPair stationary(String instrument, String positive, CatalogSpell pSpell,
                                             String offensive, CatalogSpell oSpell) {
        return new InstrumentPair(instrument, false, positive, pSpell, offensive, oSpell);
    }

    private static InstrumentPair mobile(String instrument, String positive, CatalogSpell pSpell,
                                         String offensive, CatalogSpell oSpell) {
        return new InstrumentPair(instrument, true, positive, pSpell, offensive, oSpell);
    }

    /**
     * The class holds only static data, so construction is blocked.
     */
    private DefaultSpellCatalog() {
    }
}
