package com.telvovel.effectiveinstruments.spell;

import com.telvovel.effectiveinstruments.aura.AuraAction;
import com.telvovel.effectiveinstruments.aura.Polarity;
import com.telvovel.effectiveinstruments.aura.TargetingProfile;
import com.telvovel.effectiveinstruments.performer.IAuraPerformer;
import com.telvovel.effectiveinstruments.performer.PerformerTier;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Frozen server-captured context for one native-spell execution.
 *
 * @param commitReservation callback handed to the provider for the reservation
 *                          held for this cast
 * @param gameTime          freeze time
 */
public record PerformanceCastContext(
        UUID castToken,
        IAuraPerformer performer,
        @Nullable UUID ownerUuid,
        ResourceKey<Level> dimension,
        String auraId,
        AuraAction.SpellCast action,
        PerformerTier tier,
        Polarity polarity,
        long catalogRevision,
        TargetingProfile profile,
        float radiusCap,
        SpellResourceMode resourceMode,
        boolean respectSharedCooldowns,
        boolean allowMobTransformations,
        int maxOwnedEntities,
        int maxFieldFamilies,
        long gameTime,
        Runnable commitReservation) {

    /** Support derives from polarity rather than being stored separately. */
    public boolean support() {
        // Only POSITIVE polarity counts as support; every other Polarity value reads as not
        // support, so a new polarity value is never support unless this comparison changes.
        return polarity == Polarity.POSITIVE;
    }
}
