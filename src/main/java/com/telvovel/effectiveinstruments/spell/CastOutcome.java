package com.telvovel.effectiveinstruments.spell;

/**
 * Why a cast was (or was not) performed, with the translation key shown to the
 * player.
 */
public enum CastOutcome {
    /** The spell was cast. */
    CAST(true, "spell.effectiveinstruments.outcome.cast"),
    /**
     * COOLDOWN through UNAVAILABLE are refusals. Their committed flag is false because the cast
     * never went through.
     */
    COOLDOWN(false, "spell.effectiveinstruments.outcome.cooldown"),
    NO_TARGET(false, "spell.effectiveinstruments.outcome.no_target"),
    INSUFFICIENT_MANA(false, "spell.effectiveinstruments.outcome.insufficient_mana"),
    CANCELLED(false, "spell.effectiveinstruments.outcome.cancelled"),
    DENIED(false, "spell.effectiveinstruments.outcome.denied"),
    DEFERRED(false, "spell.effectiveinstruments.outcome.deferred"),
    UNAVAILABLE(false, "spell.effectiveinstruments.outcome.unavailable"),
    /** Something broke after the cast was committed. */
    FAULT(true, "spell.effectiveinstruments.outcome.fault");

    /**
     * Only CAST and FAULT are committed. A FAULT still counts as a performed cast, even though
     * something failed afterwards.
     */
    private final boolean committed;
    private final String translationKey;

    CastOutcome(boolean committed, String translationKey) {
        this.committed = committed;
        this.translationKey = translationKey;
    }

    /** True when the cast had already been committed. */
    public boolean committed() {
        return committed;
    }

    /** The translation key sent to the player. */
    public String translationKey() {
        return translationKey;
    }
}
