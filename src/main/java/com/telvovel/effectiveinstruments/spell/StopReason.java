/*
 * Lists fifteen reasons a performance stopped, passed to SpellProvider.stopPerformer and stopAll.
 */
package com.telvovel.effectiveinstruments.spell;

/** Why a performance stopped. */
public enum StopReason {
    CLOSED,
    SILENCE,
    BROKEN,
    DEATH,
    LOGOUT,
    DIMENSION_CHANGE,
    REMOVED,
    RELOAD,
    AURA_CHANGED,
    TIER_SUPPRESSED,
    SERVER_STOPPING,
    VETO,
    FAULT,
    REPLACED,
    DISABLED
}
