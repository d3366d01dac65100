/*
 * Immutable targeting settings; copying the category set means a caller's later edits to the set
 * it passed in never reach the profile.
 */
package com.telvovel.effectiveinstruments.aura;

import java.util.Set;

/**
 * Which categories one kind of effect was configured to touch, how many targets it may take per
 * tick, and whether it harms (the offensive branch of {@link TargetPolicy#decide}).
 */
public record TargetingProfile(Set<EntityCategory> allowedCategories, int maxTargetsPerTick, boolean offensive) {
    public TargetingProfile {
        allowedCategories = Set.copyOf(allowedCategories);
    }
}
