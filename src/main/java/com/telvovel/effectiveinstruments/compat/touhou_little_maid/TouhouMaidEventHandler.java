package com.telvovel.effectiveinstruments.compat.touhou_little_maid;

import com.telvovel.effectiveinstruments.compat.immersivemelodies.ImmersiveMelodiesAuraHandler;
import com.telvovel.effectiveinstruments.config.EIServerConfig;
import com.telvovel.effectiveinstruments.performer.ai.GoalInstaller;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Installs {@link MaidInstrumentGoal} on every Maid entity that joins
 * a server-side world while NPCs are enabled, through
 * {@link GoalInstaller#ensure}.
 */
public final class TouhouMaidEventHandler {

    /**
     * Goal priority passed to GoalInstaller.ensure for every Maid this handler equips.
     */
    private static final int GOAL_PRIORITY = 7;

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!EIServerConfig.NPCS_ENABLED.get()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        // The reflective Maid check runs last, so only Mobs that pass the side and config checks
        // reach it.
        if (!TouhouMaidReflection.isMaid(mob)) return;
        // Never let the compat goal install break entity joining.
        // If anything unexpected happens, the worst outcome is that
        // the Maid doesn't play.
        try {
            // The goal is passed as a supplier, so a MaidInstrumentGoal is only constructed if
            // ensure calls it.
            GoalInstaller.ensure(mob, GOAL_PRIORITY, () -> new MaidInstrumentGoal(mob));
        } catch (Throwable ignored) {
            // Skip silently - the instrument function is optional.
        }
    }

    /**
     * Unregisters a dead Maid from the active mobile-NPC tracking of
     * {@link com.telvovel.effectiveinstruments.compat.immersivemelodies.ImmersiveMelodiesAuraHandler}
     * as soon as it dies.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Unlike the join handler, there is no config check here, so a Maid is still unregistered
        // after NPCs have been disabled.
        if (!TouhouMaidReflection.isMaid(event.getEntity())) return;
        ImmersiveMelodiesAuraHandler.unregisterActiveMobileNpc(event.getEntity().m_20148_());
    }

    private TouhouMaidEventHandler() {}
}
