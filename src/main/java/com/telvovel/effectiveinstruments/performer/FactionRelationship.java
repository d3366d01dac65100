package com.telvovel.effectiveinstruments.performer;

/** Relationship between a performer and a candidate target, resolved by a {@link FactionProvider}. */
public enum FactionRelationship {
    ALLY,
    ENEMY,
    /**
     * NEUTRAL is a known relationship, unlike UNKNOWN, which means no data.
     */
    NEUTRAL,
    /** No information / no faction data. */
    UNKNOWN
}
