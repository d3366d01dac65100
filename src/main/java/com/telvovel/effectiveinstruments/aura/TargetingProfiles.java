/*
 * Holds four shared, immutable profiles: stationary and mobile versions of supportive and
 * offensive targeting, handed out by static getters.
 */
package com.telvovel.effectiveinstruments.aura;

import java.util.EnumSet;

/**
 * The base targeting profiles per tier and polarity. Supportive profiles need not list MUSICIAN
 * or OWN_PET (always admitted); offensive ones never reach them (always protected). Non-player
 * performers get these with the NPC target cap applied on top.
 */
public final class TargetingProfiles {

    private static final TargetingProfile POSITIVE = new TargetingProfile(
            EnumSet.of(EntityCategory.PLAYER, EntityCategory.ALLY, EntityCategory.OTHER_PET, EntityCategory.NEUTRAL), 32, false);
    /**
     * Offensive profiles drop ALLY and NEUTRAL but keep PLAYER and OTHER_PET, so other players and
     * other owners' pets can be hit.
     */
    private static final TargetingProfile OFFENSIVE = new TargetingProfile(
            EnumSet.of(EntityCategory.PLAYER, EntityCategory.OTHER_PET, EntityCategory.HOSTILE), 32, true);
    /**
     * The mobile profiles reuse the stationary category sets and halve the per-tick cap from 32 to
     * 16, so changing a stationary set also changes its mobile twin.
     */
    private static final TargetingProfile MOBILE_POSITIVE = new TargetingProfile(
            POSITIVE.allowedCategories(), 16, false);
    private static final TargetingProfile MOBILE_OFFENSIVE = new TargetingProfile(
            OFFENSIVE.allowedCategories(), 16, true);

    public static TargetingProfile positive() { return POSITIVE; }

    public static TargetingProfile offensive() { return OFFENSIVE; }

    public static TargetingProfile mobilePositive() { return MOBILE_POSITIVE; }

    public static TargetingProfile mobileOffensive() { return MOBILE_OFFENSIVE; }

    private TargetingProfiles() {}
}
