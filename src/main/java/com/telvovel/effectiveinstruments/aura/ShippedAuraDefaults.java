/*
 * Holds the fixed table of built-in aura presets, each pairing display text (name, description,
 * hex color) with gameplay values (duration in ticks, sort slot, offensive flag, stationary or
 * mobile tier, effect list, selector flag). During class initialization the table is built,
 * indexed by id with a duplicate check, and then used to compute extra legacy fingerprints for
 * some auras. Callers look presets up by id and check a stored fingerprint against the current or
 * a legacy one through isRecognizedDefault. Static initializers run in source order, so the id
 * index must stay above the legacy block that reads it.
 */
package com.telvovel.effectiveinstruments.aura;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Shipped default aura presets. This class:
 *
 * <ul>
 *   <li>owns the display <em>text</em> (name, description, color) of each shipped aura;</li>
 *   <li>owns the shipped <em>gameplay</em> defaults (duration, effects, valence, tier) and
 *       <em>legacy fingerprints</em> used to recognize older shipped defaults.</li>
 * </ul>
 */
public final class ShippedAuraDefaults {

    /**
     * Placement tier of a preset. fingerprint() turns STATIONARY into the string "stationary" and
     * MOBILE into "mobile", so renaming a constant leaves fingerprints unchanged, but editing
     * those strings would alter every stored fingerprint.
     */
    public enum Tier { STATIONARY, MOBILE }

    /** An effect id with its amplifier. */
    public record Effect(String effectId, int amplifier) {}

    /** A shipped preset. */
    public record ShippedPreset(
            String id,
            String displayName,
            String description,
            String color,
            int durationTicks,
            int sortOrder,
            boolean offensive,
            Tier tier,
            List<Effect> effects,
            Boolean showInSelector
    ) {
        /** Icon texture path for this aura. */
        public String iconPath() {
            // Built only from the id, so renaming an id also changes which texture is loaded; for
            // example, "bloom_veil" gives "effectiveinstruments:textures/gui/aura_bloom_veil.png".
            return "effectiveinstruments:textures/gui/aura_" + id + ".png";
        }

        /** Icon texture path for this aura in its selected state. */
        public String selectedIconPath() {
            // Same pattern as iconPath with "_selected" inserted before the extension, for example
            // "aura_bloom_veil_selected.png".
            return "effectiveinstruments:textures/gui/aura_" + id + "_selected.png";
        }

        /** Canonical gameplay fingerprint (valence, tier, duration + this aura's effects). */
        public String fingerprint() {
            // Sized to the effect count, and filled in the row's effect order, so reordering the
            // effects of a table row changes the input to the fingerprint.
            List<String> eff = new ArrayList<>(effects.size());
            // Each effect becomes "id@amplifier": fx("minecraft:speed", 0, "minecraft:jump_boost",
            // 0) yields ["minecraft:speed@0", "minecraft:jump_boost@0"], so changing an amplifier
            // also changes the fingerprint.
            for (Effect e : effects) eff.add(e.effectId() + "@" + e.amplifier());
            // Only valence, tier, duration and effects feed the fingerprint. Name, description,
            // color, sortOrder and showInSelector do not, so editing display text keeps stored
            // fingerprints recognized. offensive maps to "negative" or "positive", and the tier is
            // passed as a one-element list. The -1 and null arguments are the same for every
            // shipped preset.
            return GameplayFingerprint.canonical(
                    offensive ? "negative" : "positive",
                    List.of(tier == Tier.STATIONARY ? "stationary" : "mobile"),
                    durationTicks, -1, eff, null);
        }
    }

    /**
     * Master table in declaration order, which all() exposes unchanged; List.of makes it
     * unmodifiable. sortOrder values fall in four bands: 0–30 positive stationary, 200–210
     * positive mobile, 300–330 offensive stationary, 400–410 offensive mobile, and each row's
     * offensive flag matches its band. Ids must be unique, which the static block below enforces.
     * The legacy block names mobile ids as strings, so renaming one of those rows means updating
     * it there too. Changing a row's duration, tier, valence or effects changes its fingerprint.
     */
    private static final List<ShippedPreset> ALL = List.of(
            // ── Positive stationary (slots 0–18) ─────────────────────────────────────────────
            stationary("zephyrs_blessing", "Zephyr's Blessing", "A gentle breeze quickens the step of nearby allies", "7FDBCA", 160, 0, false,
                    fx("minecraft:speed", 0)),
            stationary("echoes_of_antiquity", "Echoes of Antiquity", "Ancient melodies mend the wounds of nearby allies", "D4A574", 160, 1, false,
                    fx("minecraft:regeneration", 0)),
            stationary("bloom_veil", "Bloom Veil", "Nourishes and shields nearby allies with floral energy", "FF88CC", 160, 2, false,
                    fx("minecraft:absorption", 0, "minecraft:saturation", 0)),
            stationary("warcry_cadence", "Warcry Cadence", "Emboldens nearby allies with strength and resilience", "FF4422", 160, 3, false,
                    fx("minecraft:strength", 0, "minecraft:resistance", 0)),
            stationary("moonlit_passage", "Moonlit Passage", "Grants night sight and safe descent to nearby allies", "6644BB", 260, 4, false,
                    fx("minecraft:night_vision", 0, "minecraft:slow_falling", 0)),
            stationary("sunkissed_serenade", "Sunkissed Serenade", "Fortune favors nearby allies with improved luck", "FFDD44", 200, 5, false,
                    fx("minecraft:luck", 0)),
            stationary("rhythm_of_the_earth", "Rhythm of the Earth", "Primal beats hasten the hands and spring the step of nearby allies", "CC6633", 160, 6, false,
                    fx("minecraft:haste", 0, "minecraft:jump_boost", 0)),
            stationary("wanderers_anthem", "Wanderer's Anthem", "Quickens stride and lightens step for nearby allies", "B8860B", 160, 7, false,
                    fx("minecraft:speed", 0, "minecraft:jump_boost", 0)),
            stationary("harmonic_resonance", "Harmonic Resonance", "Precise harmonies restore and energize nearby allies", "EEEEFF", 160, 8, false,
                    fx("minecraft:regeneration", 0, "minecraft:haste", 0)),
            stationary("tranquil_current", "Tranquil Current", "Flowing tones grant water breathing and aquatic grace to nearby allies", "44AACC", 260, 9, false,
                    fx("minecraft:water_breathing", 0, "minecraft:dolphins_grace", 0)),
            stationary("silk_road_vigor", "Silk Road Vigor", "Fierce melodies drive nearby allies to move and strike with vigor", "FF6644", 160, 10, false,
                    fx("minecraft:speed", 0, "minecraft:strength", 0)),
            stationary("smoky_allure", "Smoky Allure", "Charismatic jazz melodies charm villagers into offering better trades", "DAA520", 200, 11, false,
                    fx("minecraft:hero_of_the_village", 0)),
            stationary("ghost_flame", "Ghost Flame", "Spectral fire shields from flame and emboldens nearby allies", "88CCFF", 200, 12, false,
                    fx("minecraft:fire_resistance", 0, "minecraft:strength", 0)),
            stationary("bulwark_fanfare", "Bulwark Fanfare", "Triumphant brass fortifies and shields nearby allies", "CC8800", 160, 13, false,
                    fx("minecraft:resistance", 0, "minecraft:absorption", 1)),
            stationary("heartstring_aria", "Heartstring Aria", "A soaring melody that heals and shields nearby allies", "CC4466", 200, 14, false,
                    fx("minecraft:regeneration", 0, "minecraft:absorption", 0)),
            stationary("skyward_zephyr", "Skyward Zephyr", "A bright noteplume quickens nearby allies and sharpens their luck", "B4D8FF", 160, 15, false,
                    fx("minecraft:luck", 0, "minecraft:speed", 0)),
            stationary("rumbling_anthem", "Rumbling Anthem", "A deep bassline emboldens and feeds nearby allies", "8B4513", 160, 16, false,
                    fx("minecraft:saturation", 0, "minecraft:strength", 0)),
            stationary("thunderous_cadence", "Thunderous Cadence", "A pounding drum fuels the arms and hands of nearby allies", "CC3300", 160, 17, false,
                    fx("minecraft:haste", 0, "minecraft:strength", 0)),
            stationary("drumline_vigor", "Drumline Vigor", "A sharp snare cadence sets a higher gear for nearby allies", "D2B48C", 160, 18, false,
                    fx("minecraft:speed", 1, "minecraft:jump_boost", 1)),
            // ── Positive stationary (slots 19–30) ────────────────────────────────────────────
            stationary("artisan_tempo", "Artisan Tempo", "A crisp hi-hat quickens the hands and fortune of nearby allies", "E0E0E0", 160, 19, false,
                    fx("minecraft:haste", 0, "minecraft:luck", 0)),
            stationary("chiming_revival", "Chiming Revival", "Bright bells mend and win the goodwill of villagers for nearby allies", "FFE066", 200, 20, false,
                    fx("minecraft:regeneration", 0, "minecraft:hero_of_the_village", 0)),
            stationary("starlit_grace", "Starlit Grace", "A shimmering chime sharpens night sight and aquatic grace for nearby allies", "AACCFF", 260, 21, false,
                    fx("minecraft:night_vision", 0, "minecraft:dolphins_grace", 0)),
            stationary("fleetfoot_lilt", "Fleetfoot Lilt", "A dancing flute-line lightens the step and speeds nearby allies", "9FE5B3", 160, 22, false,
                    fx("minecraft:speed", 0, "minecraft:slow_falling", 0)),
            stationary("troubadour_march", "Troubadour's March", "A bold ballad emboldens nearby allies and sharpens their night sight", "5A3A6E", 200, 23, false,
                    fx("minecraft:strength", 0, "minecraft:night_vision", 0)),
            stationary("craftwork_rondo", "Craftwork Rondo", "A bright xylophone run quickens the hands and feeds nearby allies", "F0D67A", 160, 24, false,
                    fx("minecraft:haste", 0, "minecraft:saturation", 0)),
            stationary("ironwright_anthem", "Ironwright Anthem", "A tempered xylophone toll braces and quickens nearby allies", "B0B8C0", 160, 25, false,
                    fx("minecraft:resistance", 0, "minecraft:haste", 0)),
            stationary("pasture_serenade", "Pasture Serenade", "A warm cow-bell jingle mends and brings fortune to nearby allies", "D9A43C", 200, 26, false,
                    fx("minecraft:luck", 0, "minecraft:regeneration", 0)),
            stationary("hearthlight_drone", "Hearthlight Drone", "A warming drone sharpens night sight and shields from flame for nearby allies", "FF8844", 260, 27, false,
                    fx("minecraft:night_vision", 0, "minecraft:fire_resistance", 0)),
            stationary("pixel_pulse", "Pixel Pulse", "A staccato bit-run quickens the hands and springs the step of nearby allies", "66DDAA", 160, 28, false,
                    fx("minecraft:haste", 1, "minecraft:jump_boost", 1)),
            stationary("wayfinders_reel", "Wayfinder's Reel", "A lively banjo reel quickens nearby allies and brings fortune", "CC9933", 160, 29, false,
                    fx("minecraft:luck", 1, "minecraft:speed", 1)),
            stationary("bellwether_toll", "Bellwether Toll", "A resonant pling sharpens night sight and quickens the hands of nearby allies", "8F8FFF", 200, 30, false,
                    fx("minecraft:haste", 0, "minecraft:night_vision", 0)),
            // ── Positive mobile (slots 200–210) ──────────────────────────────────────────────
            mobile("windstep_mobile", "Windstep", "A brisk breeze quickens nearby allies on land and in water", "7FDBCA", 60, 200, false,
                    fx("minecraft:speed", 0, "minecraft:dolphins_grace", 0)),
            mobile("traveler_hum_mobile", "Traveler's Hum", "A traveling tune brings nearby allies luck and a light step", "D4A574", 60, 201, false,
                    fx("minecraft:luck", 0, "minecraft:jump_boost", 0)),
            mobile("measured_tempo_mobile", "Measured Tempo", "A steady rhythm that quickens the hands of nearby allies", "EEEEFF", 60, 202, false,
                    fx("minecraft:haste", 0)),
            mobile("hearthsong_mobile", "Hearthsong", "Hearth-warm tones mend nearby allies and ward off flame", "CC4466", 60, 203, false,
                    fx("minecraft:regeneration", 0, "minecraft:fire_resistance", 0)),
            mobile("earthpulse_mobile", "Earthpulse", "A deep drone that lightens the step of nearby allies", "CC6633", 60, 204, false,
                    fx("minecraft:jump_boost", 0)),
            mobile("steadfast_drone_mobile", "Steadfast Drone", "A resolute drone that steels nearby allies against harm", "CC8800", 60, 205, false,
                    fx("minecraft:resistance", 0)),
            mobile("brass_call_mobile", "Brass Call", "A brassy call that emboldens nearby allies to strike harder", "FF6644", 40, 206, false,
                    fx("minecraft:strength", 0)),
            mobile("march_tap_mobile", "March Tap", "A crisp beat quickens the feet and hands of nearby allies", "B8860B", 60, 207, false,
                    fx("minecraft:speed", 0, "minecraft:haste", 0)),
            mobile("clear_ping_mobile", "Clear Ping", "A pure tone that sharpens night-sight for nearby allies", "6644BB", 100, 208, false,
                    fx("minecraft:night_vision", 0)),
            mobile("stillwater_mobile", "Stillwater", "A tranquil resonance that lets nearby allies breathe underwater", "44AACC", 100, 209, false,
                    fx("minecraft:water_breathing", 0)),
            mobile("shade_resonance_mobile", "Shade Resonance", "A deep, cool resonance that shields nearby allies from flame", "88CCFF", 80, 210, false,
                    fx("minecraft:fire_resistance", 0)),
            // ── Offensive stationary (slots 300–330) ─────────────────────────────────────────
            stationary("zephyrs_wrath", "Zephyr's Wrath", "A howling headwind slows and weakens nearby foes", "2E4A5E", 80, 300, true,
                    fx("minecraft:slowness", 1, "minecraft:weakness", 0)),
            stationary("echoes_of_decay", "Echoes of Decay", "Funerary notes wither and tire nearby foes", "4A3A4A", 100, 301, true,
                    fx("minecraft:wither", 0, "minecraft:mining_fatigue", 0)),
            stationary("withering_bloom", "Withering Bloom", "Corrupted petals poison and sap nearby foes", "6B2E6B", 100, 302, true,
                    fx("minecraft:poison", 1, "minecraft:weakness", 0)),
            stationary("battle_fanfare", "Battle Fanfare", "A concussive war beat weakens and slows nearby foes", "7A1F1F", 80, 303, true,
                    fx("minecraft:weakness", 1, "minecraft:slowness", 0)),
            stationary("ebon_dirge", "Ebon Dirge", "A discordant funeral horn blinds and sickens nearby foes", "2B1F4A", 120, 304, true,
                    fx("minecraft:blindness", 0, "minecraft:nausea", 0)),
            stationary("mischief_melody", "Mischief Melody", "A jinxing tune blinds and poisons nearby foes", "7A6A1A", 80, 305, true,
                    fx("minecraft:blindness", 0, "minecraft:poison", 0)),
            stationary("earth_tremor", "Earth Tremor", "A rumbling earth-beat slows and fatigues nearby foes", "5A3A1F", 80, 306, true,
                    fx("minecraft:slowness", 0, "minecraft:mining_fatigue", 1)),
            stationary("storm_drifter", "Storm Drifter", "An angry riff wears down and slows nearby foes", "3A2A5A", 80, 307, true,
                    fx("minecraft:weakness", 0, "minecraft:slowness", 0)),
            stationary("discordant_chord", "Discordant Chord", "An unsettling chord slows and saps the stamina of nearby foes", "3A3A4A", 100, 308, true,
                    fx("minecraft:slowness", 0, "minecraft:hunger", 0)),
            stationary("fathomless_pull", "Fathomless Pull", "Deep resonance drags nearby foes into dizzying currents", "1F3A5A", 120, 309, true,
                    fx("minecraft:nausea", 1, "minecraft:slowness", 0)),
            stationary("winds_of_war", "Winds of War", "A harsh war-chant withers nearby foes", "5A1F1F", 100, 310, true,
                    fx("minecraft:wither", 0)),
            stationary("bleeding_note", "Bleeding Note", "A piercing jazz note disorients nearby foes", "5A4A1F", 60, 311, true,
                    fx("minecraft:weakness", 0, "minecraft:levitation", 0)),
            stationary("spectral_wail", "Spectral Wail", "A ghostly cry nauseates nearby foes", "3A4A4A", 80, 312, true,
                    fx("minecraft:nausea", 2)),
            stationary("obsidian_blast", "Obsidian Blast", "A concussive brass blast lifts and slows nearby foes", "1A1A1A", 100, 313, true,
                    fx("minecraft:levitation", 0, "minecraft:slowness", 1)),
            stationary("dirge_of_grief", "Dirge of Grief", "A sorrowful strain withers and sickens nearby foes", "4A2A3A", 120, 314, true,
                    fx("minecraft:wither", 0, "minecraft:nausea", 0)),
            stationary("skyward_blight", "Skyward Blight", "An ill wind dulls the wits of nearby foes", "3A4A6E", 80, 315, true,
                    fx("minecraft:nausea", 0, "minecraft:slowness", 0)),
            stationary("rumbling_curse", "Rumbling Curse", "A low groan weakens and starves nearby foes", "3A2A1F", 100, 316, true,
                    fx("minecraft:hunger", 0, "minecraft:weakness", 0)),
            stationary("thunderous_dirge", "Thunderous Dirge", "A pounding salvo drains the arms of nearby foes", "4A2A2A", 100, 317, true,
                    fx("minecraft:mining_fatigue", 1, "minecraft:weakness", 0)),
            stationary("drumline_blight", "Drumline Blight", "A chaotic cadence lifts and staggers nearby foes", "5A2A4A", 80, 318, true,
                    fx("minecraft:levitation", 1, "minecraft:slowness", 1)),
            stationary("artisan_curse", "Artisan's Curse", "A shrill hat-strike disorients and tires nearby foes", "3A3A1F", 80, 319, true,
                    fx("minecraft:mining_fatigue", 0, "minecraft:nausea", 0)),
            stationary("tolling_entropy", "Tolling Entropy", "A funeral bell withers and drains nearby foes", "4A3A2A", 120, 320, true,
                    fx("minecraft:weakness", 1, "minecraft:wither", 1)),
            stationary("starlit_malice", "Starlit Malice", "A cold chime blinds and sickens nearby foes", "2A2A4A", 100, 321, true,
                    fx("minecraft:blindness", 1, "minecraft:nausea", 0)),
            stationary("fleetfoot_fall", "Fleetfoot Fall", "A swooning trill unsteadies and lifts nearby foes", "3A3A5A", 80, 322, true,
                    fx("minecraft:levitation", 0, "minecraft:slowness", 0)),
            stationary("troubadour_dirge", "Troubadour's Dirge", "A mournful strum blinds and weakens nearby foes", "4A2A4A", 100, 323, true,
                    fx("minecraft:blindness", 0, "minecraft:weakness", 0)),
            stationary("craftwork_rot", "Craftwork Rot", "A brittle xylophone run saps hunger and strength from nearby foes", "3A3A2A", 100, 324, true,
                    fx("minecraft:hunger", 0, "minecraft:mining_fatigue", 0)),
            stationary("ironwright_curse", "Ironwright's Curse", "A leaden toll dulls arms and hands of nearby foes", "2A2A2A", 100, 325, true,
                    fx("minecraft:mining_fatigue", 0, "minecraft:weakness", 0)),
            stationary("pasture_rot", "Pasture Rot", "A sour cow-bell jangles and sickens nearby foes", "4A3A1F", 120, 326, true,
                    fx("minecraft:nausea", 1, "minecraft:wither", 0)),
            stationary("hearthshade_dirge", "Hearthshade Dirge", "A hollow drone blinds and withers nearby foes", "2A1A1A", 120, 327, true,
                    fx("minecraft:blindness", 0, "minecraft:wither", 0)),
            stationary("pixel_rot", "Pixel Rot", "A jagged bit-run tires and slows nearby foes", "3A3A3A", 80, 328, true,
                    fx("minecraft:mining_fatigue", 1, "minecraft:slowness", 1)),
            stationary("wayfinders_lament", "Wayfinder's Lament", "A sour banjo-twang disorients and slows nearby foes", "4A3A1A", 100, 329, true,
                    fx("minecraft:nausea", 1, "minecraft:slowness", 1)),
            stationary("bellwether_rot", "Bellwether Rot", "A tolling pling blinds and dulls the arms of nearby foes", "3A2A3A", 100, 330, true,
                    fx("minecraft:blindness", 0, "minecraft:mining_fatigue", 0)),
            // ── Offensive mobile (slots 400–410) ─────────────────────────────────────────────
            mobile("gale_shock_mobile", "Gale Shock", "A sharp whistle stumbles nearby foes", "2E4A5E", 60, 400, true,
                    fx("minecraft:slowness", 0)),
            mobile("calamitys_chant_mobile", "Calamity's Chant", "A creeping curse poisons nearby foes", "4A3A4A", 60, 401, true,
                    fx("minecraft:poison", 0)),
            mobile("iron_hammer_mobile", "Iron Hammer", "A sharp percussive hit dulls nearby foes", "3A3A4A", 60, 402, true,
                    fx("minecraft:weakness", 0)),
            mobile("winters_chill_mobile", "Winter's Chill", "A numbing chill slows and stiffens nearby foes", "1F3A5A", 60, 403, true,
                    fx("minecraft:slowness", 0, "minecraft:mining_fatigue", 0)),
            mobile("stone_ward_mobile", "Stone Ward", "A low drone saps the digging strength of nearby foes", "5A3A1F", 60, 404, true,
                    fx("minecraft:mining_fatigue", 0)),
            mobile("battle_march_mobile", "Battle March", "A droning march saps and disorients nearby foes", "7A1F1F", 60, 405, true,
                    fx("minecraft:weakness", 0, "minecraft:nausea", 0)),
            mobile("war_cry_mobile", "War Cry", "A piercing cry saps nearby foes and exposes them", "5A1F1F", 40, 406, true,
                    fx("minecraft:weakness", 0, "minecraft:glowing", 0)),
            mobile("war_drum_mobile", "War Drum", "A pounding drum slows nearby foes and marks them", "7A6A1A", 60, 407, true,
                    fx("minecraft:slowness", 0, "minecraft:glowing", 0)),
            mobile("echoing_chill_mobile", "Echoing Chill", "A soft tinkle unnerves nearby foes", "2B1F4A", 100, 408, true,
                    fx("minecraft:blindness", 0)),
            mobile("abyssal_rattle_mobile", "Abyssal Rattle", "A sickening melody nauseates nearby foes", "3A4A4A", 100, 409, true,
                    fx("minecraft:nausea", 1)),
            mobile("soul_tremor_mobile", "Soul Tremor", "A dark pulse withers nearby foes and dims their sight", "1A1A2A", 80, 410, true,
                    fx("minecraft:wither", 0, "minecraft:darkness", 0))
    );

    /**
     * Id-to-preset index, filled by the static block below in the same order as ALL and read-only
     * afterwards.
     */
    private static final Map<String, ShippedPreset> BY_ID;

    static {
        // LinkedHashMap keeps ALL's declaration order in the index.
        Map<String, ShippedPreset> byId = new LinkedHashMap<>();
        // Walks ALL in declaration order, so the second row to use a repeated id is the one
        // reported.
        for (ShippedPreset p : ALL) {
            // Map.put returns the earlier value for the key, so a non-null result means two rows
            // share an id. Throwing here aborts class initialization, so the clash shows up on
            // first use of the class instead of one preset hiding another in the index.
            if (byId.put(p.id(), p) != null) {
                throw new IllegalStateException("Duplicate shipped aura id " + p.id());
            }
        }
        // Wrapped so that later code cannot add or replace entries through the index.
        BY_ID = Collections.unmodifiableMap(byId);
    }

    /**
     * Legacy gameplay fingerprints of earlier shipped defaults, so that a preset still carrying
     * older default effects is recognized as a default. Only the auras whose effects changed carry
     * entries.
     *
     * <p>Built from the <em>current</em> row's fields (offensive/tier/durationTicks) overlaid with
     * the OLD effects.
     */
    private static final Map<String, List<String>> LEGACY_FINGERPRINTS = new LinkedHashMap<>();

    static {
        // Must run after BY_ID is built, because legacy() reads it. Each id here has to exist in
        // ALL; otherwise BY_ID.get returns null and class initialization fails with a
        // NullPointerException. Calling legacy twice for one id adds a second fingerprint to that
        // id's list. For example, windstep_mobile is recognized with speed alone as well as with
        // its current speed plus dolphins_grace.
        legacy("windstep_mobile",       fx("minecraft:speed", 0));
        legacy("traveler_hum_mobile",   fx("minecraft:luck", 0));
        legacy("hearthsong_mobile",     fx("minecraft:regeneration", 0));
        legacy("march_tap_mobile",      fx("minecraft:speed", 0));
        legacy("winters_chill_mobile",  fx("minecraft:slowness", 0));
        legacy("war_drum_mobile",       fx("minecraft:slowness", 0));
        legacy("battle_march_mobile",   fx("minecraft:weakness", 0));
        legacy("war_cry_mobile",        fx("minecraft:weakness", 0));
        legacy("soul_tremor_mobile",    fx("minecraft:wither", 0));
    }

    /**
     * Builds a copy of the current preset with only the effects swapped, so the legacy fingerprint
     * uses the current valence, tier and duration. A stored legacy value therefore matches only
     * while those fields stay unchanged: changing windstep_mobile's duration from 60 alters both
     * its current and its legacy fingerprint.
     */
    private static void legacy(String id, List<Effect> oldEffects) {
        ShippedPreset p = BY_ID.get(id);
        // Every field except effects comes from the current row, including display text and
        // sortOrder, which fingerprint() ignores anyway.
        ShippedPreset old = new ShippedPreset(p.id(), p.displayName(), p.description(), p.color(),
                p.durationTicks(), p.sortOrder(), p.offensive(), p.tier(), oldEffects, p.showInSelector());
        // computeIfAbsent creates the list on the first call for an id, so later calls for the
        // same id append to it instead of overwriting it.
        LEGACY_FINGERPRINTS.computeIfAbsent(id, k -> new ArrayList<>()).add(old.fingerprint());
    }

    /**
     * Returns the unmodifiable master list itself, in declaration order; it is not sorted by
     * sortOrder.
     */
    public static List<ShippedPreset> all() {
        return ALL;
    }

    /**
     * BY_ID.get yields null for an id that is not in the table, and ofNullable turns that into an
     * empty Optional instead of an exception.
     */
    public static Optional<ShippedPreset> byId(String id) {
        return Optional.ofNullable(BY_ID.get(id));
    }

    /**
     * Membership test only; it does not compare fingerprints.
     */
    public static boolean isShippedId(String id) {
        return BY_ID.containsKey(id);
    }

    /**
     * Returns null rather than an Optional for an unknown id, and rebuilds the fingerprint string
     * on every call rather than caching it.
     */
    public static String canonicalFingerprint(String id) {
        ShippedPreset p = BY_ID.get(id);
        return p == null ? null : p.fingerprint();
    }

    /** True if {@code fingerprint} is the current or a known-legacy shipped default for {@code id}. */
    public static boolean isRecognizedDefault(String id, String fingerprint) {
        // The canonical value also serves as the existence check. Null means the id is not
        // shipped, so any fingerprint is rejected for it, even one that equals another preset's.
        String canonical = canonicalFingerprint(id);
        if (canonical == null) return false;
        // Ids without legacy entries fall back to an empty list, so only their current fingerprint
        // matches. For windstep_mobile, both the speed-plus-dolphins_grace fingerprint and the
        // speed-only one are accepted.
        return canonical.equals(fingerprint) || LEGACY_FINGERPRINTS.getOrDefault(id, List.of()).contains(fingerprint);
    }

    // ── Helpers ──

    private static ShippedPreset stationary(String id, String name, String desc, String color,
            int duration, int sortOrder, boolean offensive, List<Effect> effects) {
        // Stationary rows always get Tier.STATIONARY. showInSelector is TRUE for offensive rows
        // and null for positive ones, so the positive stationary rows are the only shipped presets
        // without an explicit selector value.
        return new ShippedPreset(id, name, desc, color, duration, sortOrder, offensive,
                Tier.STATIONARY, effects, offensive ? Boolean.TRUE : null);
    }

    /**
     * Mobile rows get Tier.MOBILE and the opposite selector mapping to stationary(): positive rows
     * get TRUE and offensive rows get FALSE, never null.
     */
    private static ShippedPreset mobile(String id, String name, String desc, String color,
            int duration, int sortOrder, boolean offensive, List<Effect> effects) {
        return new ShippedPreset(id, name, desc, color, duration, sortOrder, offensive,
                Tier.MOBILE, effects, offensive ? Boolean.FALSE : Boolean.TRUE);
    }

    /** Build an effect list from alternating {@code "effect_id", amplifier} pairs. */
    private static List<Effect> fx(Object... pairs) {
        // Capacity is half the argument count, since each effect uses two arguments.
        List<Effect> out = new ArrayList<>(pairs.length / 2);
        // Steps two at a time. An odd number of arguments makes pairs[i + 1] go out of bounds on
        // the last step, which fails class initialization.
        for (int i = 0; i < pairs.length; i += 2) {
            // The casts need a String id followed by an int amplifier, which is autoboxed to
            // Integer; any other argument type throws ClassCastException.
            out.add(new Effect((String) pairs[i], (Integer) pairs[i + 1]));
        }
        // Returns an unmodifiable copy, so a preset's effect list cannot change after
        // construction, and the fingerprint it produces stays the same.
        return List.copyOf(out);
    }

    /**
     * Private constructor blocks instantiation; the class serves only as a holder for static data
     * and lookups.
     */
    private ShippedAuraDefaults() {
    }
}
