/*
 * Specialises PlayInstrumentGoal for Iron's summons in two ways: it gates both the start check and
 * the continue check on NpcPolicy, and it replaces the combat rule. The policy is evaluated first,
 * so the inherited checks never run while the adapter is switched off.
 */
package com.telvovel.effectiveinstruments.compat.irons_spellbooks;

import com.telvovel.effectiveinstruments.performer.NpcPolicy;
import com.telvovel.effectiveinstruments.performer.ai.PlayInstrumentGoal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Instrument goal of an Iron's Spells 'n Spellbooks magic summon; claims the MOVE and LOOK flags
 * while running. It is the summon adapter's runtime path, so it stays idle while
 * {@code npcs.irons_spellbooks.enabled} (or the NPC master switch) is off. A summon fights for its
 * summoner: while it has a living target it does not play.
 */
public final class SummonInstrumentGoal extends PlayInstrumentGoal {

    public SummonInstrumentGoal(Mob mob) {
        super(mob, EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Short-circuit: while the provider is disabled, the inherited start test is not
        // evaluated.
        return NpcPolicy.providerEnabled(this) && super.m_8036_();
    }

    @Override
    public boolean m_8045_() {
        // Re-checked on every continue test, so turning the switch off also stops a performance
        // already running.
        return NpcPolicy.providerEnabled(this) && super.m_8045_();
    }

    @Override
    protected boolean combatAllowsPerforming() {
        LivingEntity target = host.m_5448_();
        // No target, or a target that m_6084_ rejects, allows playing; any other target blocks it.
        return target == null || !target.m_6084_();
    }
}
