/*
 * Adapts PlayInstrumentGoal to maids by adding only the NPC policy gate to its start and continue
 * checks. Unlike SummonInstrumentGoal, it keeps whatever combatAllowsPerforming rule
 * PlayInstrumentGoal defines.
 */
package com.telvovel.effectiveinstruments.compat.touhou_little_maid;

import com.telvovel.effectiveinstruments.performer.NpcPolicy;
import com.telvovel.effectiveinstruments.performer.ai.PlayInstrumentGoal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Instrument goal of a Touhou Little Maid maid; claims the MOVE and LOOK flags while running. It is
 * the maid adapter's runtime path, so it stays idle while {@code npcs.touhou_little_maid.enabled} (or
 * the NPC master switch) is off. The maid's performer applies the rest of the adapter's switches
 * (performers allowed, offensive auras allowed) and answers to the maid's owner; a maid with a target
 * does not play.
 */
public final class MaidInstrumentGoal extends PlayInstrumentGoal {

    public MaidInstrumentGoal(Mob mob) {
        // Claiming MOVE and LOOK keeps other goals that need either flag from running alongside
        // the performance.
        super(mob, EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // The policy check short-circuits, so the inherited start test never runs while the maid
        // adapter is off.
        return NpcPolicy.providerEnabled(this) && super.m_8036_();
    }

    @Override
    public boolean m_8045_() {
        // Re-checked while running, so disabling the adapter stops a maid mid-performance.
        return NpcPolicy.providerEnabled(this) && super.m_8045_();
    }
}
