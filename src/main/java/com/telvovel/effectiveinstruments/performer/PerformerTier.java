package com.telvovel.effectiveinstruments.performer;

/**
 * Whether a performer entity stays in place or moves around.
 */
public enum PerformerTier {
    /**
     * Reordering constants changes ordinal() and values() order.
     */
    STATIONARY,
    MOBILE,
}
