/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.entity.Mob, only the members this mod, the stand-ins and the console host call. */
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    /** goalSelector */
    public final GoalSelector f_21345_ = new GoalSelector();
    /** targetSelector */
    public final GoalSelector f_21346_ = new GoalSelector();
    @Nullable private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (level != null && !level.m_5776_()) m_8099_();
    }

    /** registerGoals: the mob's own AI goals (none in the stand-in creatures). */
    protected void m_8099_() {
    }

    /** getTarget */
    @Nullable
    public LivingEntity m_5448_() {
        return target;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The game's server AI step also ticks sensing, navigation and the move, look and jump
        // controls.
        if (!m_6084_() || m_9236_() == null || m_9236_().m_5776_()) return;
        if (target != null && !target.m_6084_()) target = null;
        // serverAiStep: full selector ticks every other tick, running goals that ask for it in between.
        if ((f_19797_ + m_19879_()) % 2 == 0 || f_19797_ <= 1) {
            f_21346_.m_25373_();
            f_21345_.m_25373_();
        } else {
            f_21346_.m_186081_(false);
            f_21345_.m_186081_(false);
        }
    }
}
