package com.telvovel.effectiveinstruments.performer.ai;

import com.telvovel.effectiveinstruments.performer.EITags;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Generic instrument goal for any {@code Mob}; claims the MOVE and LOOK flags while running.
 * A mob with a target does not perform, unless it is tagged as an enemy bard and the target
 * is farther away than {@link #ENEMY_BARD_MIN_DISTANCE}.
 */
public final class GenericInstrumentGoal extends PlayInstrumentGoal {

    /** Distance to the target beyond which an enemy bard may keep performing. */
    static final double ENEMY_BARD_MIN_DISTANCE = 8.0;

    public GenericInstrumentGoal(Mob mob) {
        super(mob, EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    protected boolean combatAllowsPerforming() {
        LivingEntity target = host.m_5448_();
        if (target == null) {
            return true;
        }
        // Untagged mobs stop performing as soon as they have any target, whatever its distance.
        if (!EITags.is(host.m_6095_(), EITags.ENEMY_BARD)) {
            return false;
        }
        // Comparing squared distances avoids a square root: the bard keeps playing only beyond 8
        // blocks, which is a squared distance above 64.
        return host.m_20280_(target) > ENEMY_BARD_MIN_DISTANCE * ENEMY_BARD_MIN_DISTANCE;
    }
}
