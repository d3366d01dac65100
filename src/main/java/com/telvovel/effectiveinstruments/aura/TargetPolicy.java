package com.telvovel.effectiveinstruments.aura;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

/**
 * Pure decision core for Adaptive Aura targeting. It decides whether an entity is admitted
 * as a target ({@link #decide}) and in what order admitted targets are taken
 * ({@link #prioritize}); it never touches Minecraft classes.
 *
 * <p>Safety facts are evaluated first ({@code SELF → DEAD → OTHER_DIMENSION → SPECTATOR →
 * IGNORED}), then the offensive protections, then the enabled category set.
 */
public final class TargetPolicy {

    /** The first-cause reason an entity was NOT admitted. {@link #NONE} means admitted. */
    public enum Exclusion {
        NONE,
        DEAD,
        SPECTATOR,
        OTHER_DIMENSION,
        IGNORED,
        SELF_PROTECTED,
        OWNER_PROTECTED,
        ALLY_PROTECTED,
        TEAM_PROTECTED,
        PVP_DISABLED,
        /**
         * Ownership could not be resolved, so an offensive effect fails closed; kept distinct
         * from {@link #OWNER_PROTECTED}.
         */
        OWNER_UNRESOLVED,
        CATEGORY_DISABLED,
        OUT_OF_RANGE
    }

    /**
     * One entity's admission facts. Owner-identity facts are read by {@link #decide} only on
     * the offensive branch.
     *
     * @param candidateIsPlayer      the entity IS a player
     * @param candidateOwnedByPlayer the entity is owned by a player
     * @param performerPlayerSide    the performer is attributable to a player
     * @param pvpAllowed             whether PVP is allowed
     * @param teamProtected          the candidate is protected by team alliance
     * @param ownershipUnresolved    ownership could not be resolved, so the pet rule fails closed
     */
    public record Facts(boolean self, boolean alive, boolean spectator, boolean sameLevel,
                        EntityCategory category, boolean candidateIsPlayer,
                        boolean candidateOwnedByPlayer, boolean performerPlayerSide,
                        boolean pvpAllowed, boolean teamProtected, boolean ownershipUnresolved) {
    }

    /**
     * The category is carried on exclusions too, so callers can report what kind of entity was
     * refused.
     */
    public record Decision(boolean admitted, EntityCategory category, Exclusion exclusion) {
        static Decision admit(EntityCategory category) {
            return new Decision(true, category, Exclusion.NONE);
        }

        static Decision exclude(EntityCategory category, Exclusion why) {
            return new Decision(false, category, why);
        }
    }

    /**
     * Ordered enforcement; the first failing rule gives the exclusion, and the candidate's
     * category is carried along.
     */
    public static Decision decide(Facts facts, boolean offensive, Set<EntityCategory> allowedCategories) {
        EntityCategory category = facts.category();
        // Checked before the liveness, dimension and spectator rules. So in a non-offensive call
        // the performer is admitted as MUSICIAN whatever those facts say, and facts.category() is
        // ignored.
        if (facts.self()) {
            return offensive ? Decision.exclude(EntityCategory.MUSICIAN, Exclusion.SELF_PROTECTED)
                    : Decision.admit(EntityCategory.MUSICIAN);
        }
        if (!facts.alive()) {
            return Decision.exclude(category, Exclusion.DEAD);
        }
        if (!facts.sameLevel()) {
            return Decision.exclude(category, Exclusion.OTHER_DIMENSION);
        }
        if (facts.spectator()) {
            return Decision.exclude(category, Exclusion.SPECTATOR);
        }
        // IGNORED is refused on both branches before any category set is consulted.
        if (category == EntityCategory.IGNORED) {
            return Decision.exclude(category, Exclusion.IGNORED);
        }
        if (offensive) {
            // Reached only when self is false; a non-self MUSICIAN is still shielded from
            // offensive effects.
            if (category == EntityCategory.MUSICIAN) {
                return Decision.exclude(category, Exclusion.OWNER_PROTECTED);
            }
            if (category == EntityCategory.OWN_PET) {
                return Decision.exclude(category, Exclusion.ALLY_PROTECTED);
            }
            // Fail closed when ownership can't be evaluated.
            if (facts.ownershipUnresolved()) {
                return Decision.exclude(category, Exclusion.OWNER_UNRESOLVED);
            }
            // Team protection is checked after ownership, so an unresolved owner reports
            // OWNER_UNRESOLVED even for a teammate.
            if (facts.teamProtected()) {
                return Decision.exclude(category, Exclusion.TEAM_PROTECTED);
            }
            // PVP gate: only when the performer is player-side and the candidate is a player
            // or a player's pet.
            if (!facts.pvpAllowed() && facts.performerPlayerSide()
                    && (facts.candidateIsPlayer() || facts.candidateOwnedByPlayer())) {
                return Decision.exclude(category, Exclusion.PVP_DISABLED);
            }
        } else if (category == EntityCategory.MUSICIAN || category == EntityCategory.OWN_PET) {
            return Decision.admit(category);
        }
        // An offensive candidate gets here only after passing every protection above.
        return allowedCategories.contains(category) ? Decision.admit(category)
                : Decision.exclude(category, Exclusion.CATEGORY_DISABLED);
    }

    /**
     * Caps an admitted set to {@code maxTargets} (a non-positive cap yields an empty list) by
     * fixed priority: category ordinal, then nearest, then lowest UUID.
     */
    public static <T> List<T> prioritize(List<T> admitted, Function<T, EntityCategory> category,
                                         ToDoubleFunction<T> distanceSq, Function<T, UUID> uuid,
                                         int maxTargets) {
        if (maxTargets <= 0 || admitted.isEmpty()) {
            return List.of();
        }
        // Sorting works on a copy, so the caller's list keeps its order and may be immutable.
        List<T> sorted = new ArrayList<>(admitted);
        // Priority follows EntityCategory declaration order, so reordering that enum changes who
        // is picked first. The UUID tiebreak makes the result independent of input order.
        sorted.sort(Comparator.<T>comparingInt(t -> category.apply(t).ordinal())
                .thenComparingDouble(distanceSq)
                .thenComparing(uuid));
        // Example: five admitted with a cap of 3 returns the first three after sorting. The result
        // is always an immutable copy, never a view of sorted.
        return sorted.size() > maxTargets ? List.copyOf(sorted.subList(0, maxTargets)) : List.copyOf(sorted);
    }

    private TargetPolicy() {
    }
}
