package com.telvovel.effectiveinstruments.performer;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Bridge to a faction mod for faction-aware performer targeting.
 *
 * Contract:
 *  - {@link #appliesTo} gates whether this provider is usable for an entity.
 *  - {@link #factionOf} resolves the entity's faction id, or empty if it has none.
 *  - {@link #relationship} returns the performer↔target relationship.
 */
public interface FactionProvider {

    /** True if this provider is usable for the given entity. */
    boolean appliesTo(LivingEntity entity);

    /** The entity's faction id, or empty if it has no faction. */
    Optional<ResourceLocation> factionOf(LivingEntity entity);

    /** How {@code target} relates to {@code performer}. */
    FactionRelationship relationship(LivingEntity performer, LivingEntity target);
}
