package com.telvovel.effectiveinstruments.aura;

import java.util.Locale;

/**
 * What a player has chosen for one player+scope.
 *
 * <p>Fresh state is {@link #DEFAULT}: use the scope's reviewed default. A
 * player may instead choose a preset explicitly or turn the effect off.</p>
 */
public enum SelectionMode {
    /** Use this scope's reviewed default. */
    DEFAULT,
    /** Play without a song effect. */
    OFF,
    /** Use the preset stored for this scope. */
    EXPLICIT;

    public static SelectionMode byOrdinal(int ordinal) {
        var values = values();
        // Ordinals out of range, including negative ones, give DEFAULT. Reordering the constants
        // changes what stored ordinals mean.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : DEFAULT;
    }

    public String serializedName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public static SelectionMode fromSerialized(String value) {
        for (var mode : values()) {
            // The match is case-sensitive against lower-case names, so "OFF" and null both fall
            // through to DEFAULT.
            if (mode.serializedName().equals(value)) return mode;
        }
        return DEFAULT;
    }
}
