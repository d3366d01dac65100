package com.telvovel.effectiveinstruments.performer;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

/**
 * Mod-agnostic contract for "given a candidate entity, who owns it (if anyone)?".
 *
 * <ul>
 *   <li>{@link #appliesTo(LivingEntity)} — whether this provider handles the entity.
 *   <li>{@link #ownerOf(LivingEntity)} — the owner's UUID, or empty if the entity is unclaimed.
 *   <li>{@link #ownershipUnresolved(LivingEntity)} — default {@code false}. Return {@code true} when
 *       {@link #ownerOf} couldn't resolve the owner right now.
 * </ul>
 */
public interface OwnerProvider {
    boolean appliesTo(LivingEntity entity);

    Optional<UUID> ownerOf(LivingEntity entity);

    /**
     * Lets callers tell "no owner" (an empty ownerOf) apart from "owner not known yet"; providers
     * that always resolve keep the default.
     */
    default boolean ownershipUnresolved(LivingEntity e) {
        return false;
    }
}
