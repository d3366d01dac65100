/*
 * Checks that GameplayFingerprint.of turns a preset's JSON into a canonical key string by filling
 * in defaults, adding the minecraft namespace, sorting effects and clamping values. It also checks
 * that digest hashes that string into a short sha256-prefixed form. Presets with equal gameplay
 * must give equal keys however their JSON is written, and a malformed value must never pass as the
 * default.
 */
package com.telvovel.effectiveinstruments.aura;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GameplayFingerprintTest {

    /**
     * Parses the literal and fingerprints its root object.
     */
    private static String of(String json) {
        return GameplayFingerprint.of(JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    void explicitDefaultsAndOrderDoNotChangeTheKey() {
        String implicit = of("{\"effects\":[{\"effect\":\"speed\"},{\"effect\":\"minecraft:regeneration\",\"amplifier\":1}]}");
        // Spells out what the implicit form leaves out: positive polarity, the stationary tier,
        // 160 ticks, amplifier 0, the namespace, and a different effect order.
        String explicit = of("{\"polarity\":\"positive\",\"tiers\":[\"stationary\"],\"durationTicks\":160,"
                + "\"effects\":[{\"effect\":\"minecraft:regeneration\",\"amplifier\":1},{\"effect\":\"minecraft:speed\",\"amplifier\":0}]}");
        assertEquals(implicit, explicit);
        assertEquals(GameplayFingerprint.digest(implicit), GameplayFingerprint.digest(explicit));
        // The digest is the prefix followed by exactly 24 lowercase hex digits.
        assertTrue(GameplayFingerprint.digest(implicit).matches("sha256:[0-9a-f]{24}"));
    }

    @Test
    void valuesAreClampedAndUnparseableOnesNeverReadAsDefaults() {
        // Out-of-range values are clamped: durations 9000 and 6000 give one key, as do radii 100
        // and 64.
        assertEquals(of("{\"durationTicks\":6000,\"radius\":64}"), of("{\"durationTicks\":9000,\"radius\":100}"));
        // A quoted "160" or a fractional radius of 7.5 is not silently read as the default; each
        // gives a different key from the empty object.
        assertNotEquals(of("{}"), of("{\"durationTicks\":\"160\"}"));
        assertNotEquals(of("{}"), of("{\"radius\":7.5}"));
        // A negative radius, by contrast, yields the same key as no radius at all.
        assertEquals(of("{}"), of("{\"radius\":-4}"));
        assertTrue(of("{\"polarity\":\"debuff\"}").startsWith("polarity=negative;"));
        // An amplifier of 7 is capped to 4 in the key.
        assertTrue(of("{\"effects\":[{\"effect\":\"speed\",\"amplifier\":7}]}").contains("effects=minecraft:speed@4;"));
    }

    @Test
    void nonIntegerAmplifierReadsAsMinusOne() {
        assertTrue(of("{\"effects\":[{\"effect\":\"speed\",\"amplifier\":1.5}]}").contains("effects=minecraft:speed@-1;"));
    }

    @Test
    void actionIsPartOfTheKey() {
        JsonObject a = JsonParser.parseString("{\"action\":{\"type\":\"SPELL\",\"spell\":\"irons_spellbooks:heal\"}}").getAsJsonObject();
        assertTrue(GameplayFingerprint.of(a).endsWith("action=spell(irons_spellbooks:heal,level=default,placement=default,interval=default)"));
        // An action that is not an object is recorded as none.
        assertTrue(of("{\"action\":\"x\"}").endsWith("action=none"));
    }
}
