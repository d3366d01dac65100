/*
 * Sorts each candidate near a performer into exactly one category, which targeting then filters
 * and ranks. classify checks in a fixed order: first the NPC's owner, then untouchable or
 * ignore-listed types, then creatures sharing the performer's side, then the performer's own
 * per-target override, and last the player, owned, monster and neutral fallbacks. The first
 * matching rule wins, so a forced classification from the performer never moves an owner, an
 * ignored type or a same-side creature.
 */
package com.telvovel.effectiveinstruments.aura;

import com.telvovel.effectiveinstruments.data.EntityClassificationLoader;
import com.telvovel.effectiveinstruments.performer.IAuraPerformer;
import com.telvovel.effectiveinstruments.performer.OwnerResolver;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

/**
 * What a candidate is to one performer. Declaration order is targeting priority
 * ({@link TargetPolicy#prioritize}): reordering the constants changes who is picked first.
 */
public enum EntityCategory {
    /** The performer itself, and the player a non-player performer plays for (its owner). */
    MUSICIAN,
    /** A pet of the performer's side: owned by the performing player or by the NPC's owner. */
    OWN_PET,
    /** Any other player. */
    PLAYER,
    /** On the performer's side without being a pet: a non-pet creature of the same owner, or forced ally. */
    ALLY,
    /** A creature owned by someone else. */
    OTHER_PET,
    /** Unowned and not hostile: animals, villagers, golems. */
    NEUTRAL,
    /** Monsters, or whatever the performer itself calls an enemy. */
    HOSTILE,
    /** Never a target. */
    IGNORED;

    /**
     * Classify {@code candidate} for {@code performer} (never called for the performer's own
     * entity). {@code extraPets} are entity types that count as pets beyond vanilla
     * {@link OwnableEntity}.
     */
    public static EntityCategory classify(IAuraPerformer performer, LivingEntity candidate,
                                          Set<ResourceLocation> extraPets) {
        // The side the performer stands for: a player anchors itself, an NPC its owner.
        Optional<UUID> anchor = performer.isPlayer()
                ? Optional.of(performer.entity().m_20148_()) : performer.ownerUuid();
        // Only non-player performers can match here, because a player's anchor is its own id and
        // its own entity is never passed in; so the NPC's owner is the one candidate that becomes
        // MUSICIAN.
        if (!performer.isPlayer() && anchor.isPresent() && anchor.get().equals(candidate.m_20148_())) {
            return MUSICIAN;
        }
        // Something no effect can touch, or a type the classification data marks ignored, is never a target.
        if (!candidate.m_5801_()) return IGNORED;
        Set<ResourceLocation> ignored = EntityClassificationLoader.ignored();
        if (listed(ignored, candidate)) return IGNORED;
        boolean isPlayer = candidate instanceof Player;
        // Players are never looked up for an owner, so a player is never OWN_PET, same-side ALLY
        // or OTHER_PET; with no anchor, as for an NPC without an owner, the same-side check below
        // is skipped.
        Optional<UUID> owner = isPlayer ? Optional.empty() : OwnerResolver.ownerOf(candidate);
        if (owner.isPresent() && anchor.isPresent() && owner.get().equals(anchor.get())) {
            // Example: a tamed wolf owned by the performing player is OWN_PET, while an owned
            // creature that is neither an OwnableEntity nor in extraPets becomes ALLY.
            return isPet(candidate, extraPets) ? OWN_PET : ALLY;
        }
        // Reached only by candidates not on the performer's side; any other answer falls through
        // to the defaults below.
        switch (performer.classifyTarget(candidate)) {
            case FORCE_ALLY: return ALLY;
            case FORCE_ENEMY: return HOSTILE;
            case FORCE_NEUTRAL: return NEUTRAL;
            case IGNORE: return IGNORED;
            default: break;
        }
        if (isPlayer) return PLAYER;
        if (owner.isPresent()) return OTHER_PET;
        // An owned monster has already become OTHER_PET above, so only unowned monsters reach
        // HOSTILE here.
        if (candidate instanceof Enemy) return HOSTILE;
        return NEUTRAL;
    }

    private static boolean isPet(LivingEntity candidate, Set<ResourceLocation> extraPets) {
        if (candidate instanceof OwnableEntity) return true;
        return listed(extraPets, candidate);
    }

    private static boolean listed(Set<ResourceLocation> types, LivingEntity candidate) {
        // An empty set returns early, so no type key is computed.
        if (types.isEmpty()) return false;
        ResourceLocation type = EntityType.m_20613_(candidate.m_6095_());
        // A null type key counts as not listed.
        return type != null && types.contains(type);
    }
}
