/*
 * Holds the built-in instrument tables, fills them once in the static initializer, and serves them
 * as read-only maps, lookups and freshly built Gson trees. Two tables pair each instrument id with
 * a positive and an offensive effect id: one for stationary instruments and one for mobile ones. A
 * third gives each instrument its durability and anvil repair material, and a fourth keeps the
 * earlier stationary default of each note-block instrument. Every table is a LinkedHashMap, so
 * lookups and JSON output follow the order of the put calls. The pair lookups scan the stationary
 * table before the mobile one.
 */
package com.telvovel.effectiveinstruments.aura;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The Adaptive Aura <strong>shipped data</strong>: every built-in instrument, its default
 * effect, its offensive counterpart, and its durability profile.
 *
 * <p>This class is pure <em>data</em>. {@link #stationaryMappingJson()} /
 * {@link #mobileMappingJson()} / {@link #durabilityJson()} emit fully-populated canonical JSON
 * trees (a {@code _comment} line plus every shipped instrument).
 */
public final class ShippedMappings {

    /**
     * Instrument → shipped default music effect + its paired opposite. Positive = the
     * instrument's music effect; offensive = its offensive counterpart.
     */
    public record Pair(String instrumentId, String positive, String offensive) {
    }

    /** One instrument's durability profile and anvil repair material. */
    public record DurabilityRow(String instrumentId, int maxDurability, String repairMaterial, int repairPerUnit) {
    }

    /**
     * Keyed by instrument id and filled only by putStationary. The insertion order is kept and
     * becomes the key order of stationaryMappingJson and the scan order of the lookups.
     */
    private static final Map<String, Pair> STATIONARY = new LinkedHashMap<>();
    /**
     * Filled only by putMobile. Every shipped effect id here ends in _mobile, so none of them
     * matches a stationary effect id.
     */
    private static final Map<String, Pair> MOBILE = new LinkedHashMap<>();
    /**
     * Filled only by putDurability. Its insertion order is the order of the entries under
     * "instruments" in durabilityJson.
     */
    private static final Map<String, DurabilityRow> DURABILITY = new LinkedHashMap<>();
    /** Older stationary defaults of the note-block instruments, keyed by instrument id. */
    private static final Map<String, String> LEGACY_PRE_144_STATIONARY = new LinkedHashMap<>();

    static {
        // These maps are declared above this block, so their field initializers run first and the
        // maps are non-null for every put below. Repeating an instrument id in a put replaces the
        // earlier Pair but keeps the key's first position.
        putStationary("genshinstrument:windsong_lyre", "zephyrs_blessing", "zephyrs_wrath");
        putStationary("genshinstrument:vintage_lyre", "echoes_of_antiquity", "echoes_of_decay");
        putStationary("genshinstrument:floral_zither", "bloom_veil", "withering_bloom");
        putStationary("genshinstrument:glorious_drum", "warcry_cadence", "battle_fanfare");
        putStationary("genshinstrument:nightwind_horn", "moonlit_passage", "ebon_dirge");
        putStationary("genshinstrument:ukulele", "sunkissed_serenade", "mischief_melody");
        putStationary("genshinstrument:djem_djem_drum", "rhythm_of_the_earth", "earth_tremor");
        putStationary("evenmoreinstruments:guitar", "wanderers_anthem", "storm_drifter");
        putStationary("evenmoreinstruments:keyboard", "harmonic_resonance", "discordant_chord");
        putStationary("evenmoreinstruments:koto", "tranquil_current", "fathomless_pull");
        putStationary("evenmoreinstruments:pipa", "silk_road_vigor", "winds_of_war");
        putStationary("evenmoreinstruments:saxophone", "smoky_allure", "bleeding_note");
        putStationary("evenmoreinstruments:shamisen", "ghost_flame", "spectral_wail");
        putStationary("evenmoreinstruments:trombone", "bulwark_fanfare", "obsidian_blast");
        putStationary("evenmoreinstruments:violin", "heartstring_aria", "dirge_of_grief");
        // The sixteen note-block instruments, from here to pling, each get a distinct positive and
        // offensive pair. Their older defaults are kept separately below.
        putStationary("evenmoreinstruments:harp_note_block_instrument", "skyward_zephyr", "skyward_blight");
        putStationary("evenmoreinstruments:bass_note_block_instrument", "rumbling_anthem", "rumbling_curse");
        putStationary("evenmoreinstruments:basedrum_note_block_instrument", "thunderous_cadence", "thunderous_dirge");
        putStationary("evenmoreinstruments:snare_note_block_instrument", "drumline_vigor", "drumline_blight");
        putStationary("evenmoreinstruments:hat_note_block_instrument", "artisan_tempo", "artisan_curse");
        putStationary("evenmoreinstruments:bell_note_block_instrument", "chiming_revival", "tolling_entropy");
        putStationary("evenmoreinstruments:chime_note_block_instrument", "starlit_grace", "starlit_malice");
        putStationary("evenmoreinstruments:flute_note_block_instrument", "fleetfoot_lilt", "fleetfoot_fall");
        putStationary("evenmoreinstruments:guitar_note_block_instrument", "troubadour_march", "troubadour_dirge");
        putStationary("evenmoreinstruments:xylophone_note_block_instrument", "craftwork_rondo", "craftwork_rot");
        putStationary("evenmoreinstruments:iron_xylophone_note_block_instrument", "ironwright_anthem", "ironwright_curse");
        putStationary("evenmoreinstruments:cow_bell_note_block_instrument", "pasture_serenade", "pasture_rot");
        putStationary("evenmoreinstruments:didgeridoo_note_block_instrument", "hearthlight_drone", "hearthshade_dirge");
        putStationary("evenmoreinstruments:bit_note_block_instrument", "pixel_pulse", "pixel_rot");
        putStationary("evenmoreinstruments:banjo_note_block_instrument", "wayfinders_reel", "wayfinders_lament");
        putStationary("evenmoreinstruments:pling_note_block_instrument", "bellwether_toll", "bellwether_rot");
        // Each legacy value is the positive effect of an earlier stationary row, such as
        // windsong_lyre's zephyrs_blessing, so isShippedPositive is true for every value. Several
        // instruments share a value: harp and flute both map to zephyrs_blessing. Because of this,
        // the map cannot be inverted back to a single instrument.
        LEGACY_PRE_144_STATIONARY.put("evenmoreinstruments:harp_note_block_instrument", "zephyrs_blessing");
        LEGACY_PRE_144_STATIONARY.put("evenmoreinstruments:bass_note_block_instrument", "wanderers_anthem");
        LEGACY_PRE_144_STATIONARY.put("evenmoreinstruments:basedrum_note_block_instrument", "warcry_cadence");
        LEGACY_PRE_144_STATIONARY.put("evenmoreinstruments:snare_note_block_instrument", "rhythm_of_the_earth");
        LEGACY_PRE_144_STATIONARY.put("evenmoreinstruments:hat_note_block_instrument", "rhythm_of_the_earth");
        LEGACY_PRE_144_STATIONARY.put("evenmoreinstruments:bell_note_block_instrument", "sunkissed_serenade");
        LEGACY_PRE_144_STATIONARY.put("evenmoreinstruments:chime_note_block_instrument", "moonlit_passage");
        LEGACY_PRE_144_STATIONARY.put("evenmoreinstruments:flute_note_block_instrument", "zephyrs_blessing");
        LEGACY_PRE_144_STATIONARY.put("evenmoreinstruments:guitar_note_block_instrument", "wanderers_anthem");
        LEGACY_PRE_144_STATIONARY.put("evenmoreinstruments:xylophone_note_block_instrument", "harmonic_resonance");
        LEGACY_PRE_144_STATIONARY.put("evenmoreinstruments:iron_xylophone_note_block_instrument", "harmonic_resonance");
        LEGACY_PRE_144_STATIONARY.put("evenmoreinstruments:cow_bell_note_block_instrument", "sunkissed_serenade");
        LEGACY_PRE_144_STATIONARY.put("evenmoreinstruments:didgeridoo_note_block_instrument", "moonlit_passage");
        LEGACY_PRE_144_STATIONARY.put("evenmoreinstruments:bit_note_block_instrument", "harmonic_resonance");
        LEGACY_PRE_144_STATIONARY.put("evenmoreinstruments:banjo_note_block_instrument", "sunkissed_serenade");
        LEGACY_PRE_144_STATIONARY.put("evenmoreinstruments:pling_note_block_instrument", "harmonic_resonance");
        // The mobile pairs go into a separate table, so mobileMappingJson emits only these eleven
        // instruments.
        putMobile("immersive_melodies:flute", "windstep_mobile", "gale_shock_mobile");
        putMobile("immersive_melodies:lute", "traveler_hum_mobile", "calamitys_chant_mobile");
        putMobile("immersive_melodies:piano", "measured_tempo_mobile", "iron_hammer_mobile");
        putMobile("immersive_melodies:vielle", "hearthsong_mobile", "winters_chill_mobile");
        putMobile("immersive_melodies:didgeridoo", "earthpulse_mobile", "stone_ward_mobile");
        putMobile("immersive_melodies:bagpipe", "steadfast_drone_mobile", "battle_march_mobile");
        putMobile("immersive_melodies:trumpet", "brass_call_mobile", "war_cry_mobile");
        putMobile("immersive_melodies:tiny_drum", "march_tap_mobile", "war_drum_mobile");
        putMobile("immersive_melodies:triangle", "clear_ping_mobile", "echoing_chill_mobile");
        putMobile("immersive_melodies:handpan", "stillwater_mobile", "abyssal_rattle_mobile");
        putMobile("immersive_melodies:ender_bass", "shade_resonance_mobile", "soul_tremor_mobile");
        // In every row, repairPerUnit is one fifth of maxDurability: 1200 gives 240, 1600 gives
        // 320 and 800 gives 160. This table covers both the stationary and the mobile instruments.
        putDurability("genshinstrument:windsong_lyre", 1200, "minecraft:phantom_membrane", 240);
        putDurability("genshinstrument:vintage_lyre", 1200, "minecraft:gold_ingot", 240);
        putDurability("genshinstrument:floral_zither", 1200, "minecraft:leather", 240);
        putDurability("genshinstrument:glorious_drum", 1600, "minecraft:leather", 320);
        putDurability("genshinstrument:nightwind_horn", 1200, "minecraft:ender_pearl", 240);
        putDurability("genshinstrument:ukulele", 800, "minecraft:string", 160);
        putDurability("genshinstrument:djem_djem_drum", 1600, "minecraft:leather", 320);
        putDurability("evenmoreinstruments:guitar", 1200, "minecraft:string", 240);
        putDurability("evenmoreinstruments:keyboard", 1600, "minecraft:redstone", 320);
        putDurability("evenmoreinstruments:koto", 1200, "minecraft:string", 240);
        putDurability("evenmoreinstruments:pipa", 1200, "minecraft:string", 240);
        putDurability("evenmoreinstruments:saxophone", 1200, "minecraft:copper_ingot", 240);
        putDurability("evenmoreinstruments:shamisen", 1200, "minecraft:string", 240);
        putDurability("evenmoreinstruments:trombone", 1600, "minecraft:copper_ingot", 320);
        putDurability("evenmoreinstruments:violin", 1200, "minecraft:string", 240);
        putDurability("evenmoreinstruments:harp_note_block_instrument", 1200, "minecraft:string", 240);
        putDurability("evenmoreinstruments:bass_note_block_instrument", 1200, "minecraft:string", 240);
        putDurability("evenmoreinstruments:basedrum_note_block_instrument", 1600, "minecraft:leather", 320);
        putDurability("evenmoreinstruments:snare_note_block_instrument", 1600, "minecraft:leather", 320);
        putDurability("evenmoreinstruments:hat_note_block_instrument", 800, "minecraft:leather", 160);
        putDurability("evenmoreinstruments:bell_note_block_instrument", 1200, "minecraft:gold_ingot", 240);
        putDurability("evenmoreinstruments:chime_note_block_instrument", 800, "minecraft:iron_ingot", 160);
        putDurability("evenmoreinstruments:flute_note_block_instrument", 800, "minecraft:feather", 160);
        putDurability("evenmoreinstruments:guitar_note_block_instrument", 1200, "minecraft:string", 240);
        putDurability("evenmoreinstruments:xylophone_note_block_instrument", 1200, "minecraft:copper_ingot", 240);
        putDurability("evenmoreinstruments:iron_xylophone_note_block_instrument", 1200, "minecraft:iron_ingot", 240);
        putDurability("evenmoreinstruments:cow_bell_note_block_instrument", 800, "minecraft:copper_ingot", 160);
        putDurability("evenmoreinstruments:didgeridoo_note_block_instrument", 1200, "minecraft:bamboo", 240);
        putDurability("evenmoreinstruments:bit_note_block_instrument", 1200, "minecraft:redstone", 240);
        putDurability("evenmoreinstruments:banjo_note_block_instrument", 1200, "minecraft:string", 240);
        putDurability("evenmoreinstruments:pling_note_block_instrument", 1200, "minecraft:redstone", 240);
        // The mobile instruments' rows follow the stationary ones, so they come last under
        // "instruments" in durabilityJson.
        putDurability("immersive_melodies:flute", 800, "minecraft:feather", 160);
        putDurability("immersive_melodies:lute", 1200, "minecraft:string", 240);
        putDurability("immersive_melodies:piano", 1600, "minecraft:redstone", 320);
        putDurability("immersive_melodies:vielle", 1200, "minecraft:string", 240);
        putDurability("immersive_melodies:didgeridoo", 1200, "minecraft:bamboo", 240);
        putDurability("immersive_melodies:bagpipe", 1600, "minecraft:leather", 320);
        putDurability("immersive_melodies:trumpet", 1600, "minecraft:copper_ingot", 320);
        putDurability("immersive_melodies:tiny_drum", 800, "minecraft:leather", 160);
        putDurability("immersive_melodies:triangle", 800, "minecraft:iron_ingot", 160);
        putDurability("immersive_melodies:handpan", 1600, "minecraft:iron_ingot", 320);
        putDurability("immersive_melodies:ender_bass", 1600, "minecraft:ender_pearl", 320);
    }

    /**
     * Called only from the static initializer. The id is stored both as the map key and inside the
     * Pair, so mappingJson can read it back from the value alone.
     */
    private static void putStationary(String instrument, String positive, String offensive) {
        STATIONARY.put(instrument, new Pair(instrument, positive, offensive));
    }

    private static void putMobile(String instrument, String positive, String offensive) {
        MOBILE.put(instrument, new Pair(instrument, positive, offensive));
    }

    /**
     * The material id is stored as given, and durabilityJson writes it out unchanged.
     */
    private static void putDurability(String instrument, int max, String material, int perUnit) {
        DURABILITY.put(instrument, new DurabilityRow(instrument, max, material, perUnit));
    }

    /**
     * Returns a read-only view over the live table, not a copy. Calling put on the view throws
     * UnsupportedOperationException, and iteration keeps the registration order.
     */
    public static Map<String, Pair> stationary() {
        return Collections.unmodifiableMap(STATIONARY);
    }

    public static Map<String, Pair> mobile() {
        return Collections.unmodifiableMap(MOBILE);
    }

    /**
     * The keys are the sixteen note-block instrument ids, and each value is that instrument's
     * earlier positive default.
     */
    public static Map<String, String> legacyPre144Stationary() {
        return Collections.unmodifiableMap(LEGACY_PRE_144_STATIONARY);
    }

    /**
     * Returns a read-only view in the same order that durabilityJson writes its entries.
     */
    public static Map<String, DurabilityRow> durability() {
        return Collections.unmodifiableMap(DURABILITY);
    }

    /** The offensive effect paired with a shipped positive effect, stationary table first. */
    public static Optional<String> offensiveCounterpart(String positiveId) {
        // This is a linear scan over the values. If the same positive id ever appeared in both
        // tables, the stationary pair would win. For example, zephyrs_blessing yields
        // zephyrs_wrath.
        for (Pair pair : STATIONARY.values()) {
            if (pair.positive().equals(positiveId)) {
                return Optional.of(pair.offensive());
            }
        }
        // The mobile table is reached only when no stationary pair matched, so traveler_hum_mobile
        // yields calamitys_chant_mobile here.
        for (Pair pair : MOBILE.values()) {
            if (pair.positive().equals(positiveId)) {
                return Optional.of(pair.offensive());
            }
        }
        // An id that appears only as an offensive effect, such as zephyrs_wrath, ends up here. So
        // does a null id, because String.equals(null) is false.
        return Optional.empty();
    }

    /**
     * This is true only for the positive side of a pair. An offensive id like ebon_dirge gives
     * false here, although isShippedPairMember gives true for it.
     */
    public static boolean isShippedPositive(String id) {
        return offensiveCounterpart(id).isPresent();
    }

    /** Whether the id is either side of any shipped stationary or mobile pair. */
    public static boolean isShippedPairMember(String id) {
        // The id is matched against both sides of each stationary pair, and the method returns on
        // the first match.
        for (Pair pair : STATIONARY.values()) {
            if (!pair.positive().equals(id) && !pair.offensive().equals(id)) {
                continue;
            }
            return true;
        }
        // The same two-sided check is then run over the mobile pairs, so both zephyrs_wrath and
        // windstep_mobile count as members.
        for (Pair pair : MOBILE.values()) {
            if (!pair.positive().equals(id) && !pair.offensive().equals(id)) {
                continue;
            }
            return true;
        }
        // A null or unknown id matches no side of any pair and falls through to false.
        return false;
    }

    /**
     * Each call builds a new tree, so a caller may edit the result without changing STATIONARY.
     */
    public static JsonObject stationaryMappingJson() {
        return mappingJson(STATIONARY,
                "Shipped stationary instrument \u2192 aura mapping. Override an instrument by shipping the same key in your own datapack (data/<namespace>/effectiveinstruments/aura/instrument_map/< file>.json).");
    }

    /**
     * This has the same layout as the stationary tree but is built from the MOBILE table only.
     */
    public static JsonObject mobileMappingJson() {
        return mappingJson(MOBILE,
                "Shipped Immersive Melodies instrument \u2192 mobile aura mapping. Override an instrument by shipping the same key in data/<namespace>/effectiveinstruments/aura/mobile_instrument_map/< file>.json.");
    }

    /** One entry per instrument: the positive effect as default, both pair members allowed. */
    private static JsonObject mappingJson(Map<String, Pair> table, String comment) {
        // The instrument entries sit at the top level, beside schemaVersion and _comment, rather
        // than under a nested object.
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", AuraSchema.MAPPING_VERSION);
        root.addProperty("_comment", comment);
        // Traced for windsong_lyre, this produces "genshinstrument:windsong_lyre": {"default":
        // "zephyrs_blessing", "allowed": ["zephyrs_blessing", "zephyrs_wrath"]}.
        for (Pair pair : table.values()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("default", pair.positive());
            JsonArray allowed = new JsonArray();
            // The positive effect is added first, so allowed[0] always equals default and
            // allowed[1] is the offensive counterpart.
            allowed.add(pair.positive());
            allowed.add(pair.offensive());
            entry.add("allowed", allowed);
            root.add(pair.instrumentId(), entry);
        }
        return root;
    }

    /**
     * Each call builds a new tree. Its schemaVersion is the literal 1, not read from AuraSchema
     * the way the mapping trees read theirs.
     */
    public static JsonObject durabilityJson() {
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", 1);
        root.addProperty("_comment",
                "Per-instrument durability. Each entry: {maxDurability, repairMaterial, repairPerUnit}. Set repairMaterial to \"\" to disable anvil-material repair.");
        // Unlike the mapping trees, the per-instrument entries here are nested under a single
        // "instruments" object.
        JsonObject instruments = new JsonObject();
        for (DurabilityRow row : DURABILITY.values()) {
            JsonObject entry = new JsonObject();
            // For piano, this writes {"maxDurability": 1600, "repairMaterial":
            // "minecraft:redstone", "repairPerUnit": 320}.
            entry.addProperty("maxDurability", row.maxDurability());
            entry.addProperty("repairMaterial", row.repairMaterial());
            entry.addProperty("repairPerUnit", row.repairPerUnit());
            instruments.add(row.instrumentId(), entry);
        }
        root.add("instruments", instruments);
        return root;
    }

    /**
     * The constructor is private, so the class cannot be instantiated and every member is used
     * statically.
     */
    private ShippedMappings() {
    }
}
