/*
 * Plugs Iron's summons into the OwnerProvider contract. appliesTo selects summons by reflection,
 * while ownerOf and ownershipUnresolved read the same IronsOwnershipCache entry keyed by the
 * entity's m_20148_ value. A missing entry therefore gives an empty owner and an unresolved
 * verdict together.
 */
package com.telvovel.effectiveinstruments.compat.irons_spellbooks;

import com.telvovel.effectiveinstruments.performer.OwnerProvider;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

/**
 * The owner of an Iron's magic summon: its summoner, as last announced by Iron's
 * ({@link IronsOwnershipCache}). A summon with no cached summoner is unresolved, not unowned.
 */
final class IronsSummonOwnerProvider implements OwnerProvider {

    @Override
    public boolean appliesTo(LivingEntity entity) {
        return IronsSpellbooksReflection.isMagicSummon(entity);
    }

    @Override
    public Optional<UUID> ownerOf(LivingEntity entity) {
        // A null cache entry becomes Optional.empty().
        return Optional.ofNullable(IronsOwnershipCache.lastKnown(entity.m_20148_()));
    }

    @Override
    public boolean ownershipUnresolved(LivingEntity e) {
        // True exactly when ownerOf would be empty, so callers can tell a summon still awaiting
        // its owner from one that has none.
        return IronsOwnershipCache.lastKnown(e.m_20148_()) == null;
    }
}
