package com.telvovel.effectiveinstruments.compat.irons_spellbooks;

import com.telvovel.effectiveinstruments.compat.immersivemelodies.ImmersiveMelodiesAuraHandler;
import com.telvovel.effectiveinstruments.config.EIServerConfig;
import com.telvovel.effectiveinstruments.performer.ai.GoalInstaller;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Iron's Spellbooks integration: installs the instrument goal on magic summons when they join a
 * server level, and removes them from the active NPC set on death.
 */
public final class IronsSpellbooksEventHandler {

    private static final int GOAL_PRIORITY = 8;

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        // With NPCs disabled in the server config, summons get no instrument goal.
        if (!EIServerConfig.NPCS_ENABLED.get()) return;

        // Only a Mob can take the goal; other entities are skipped.
        if (event.getEntity() instanceof Mob mob) {
            if (!IronsSpellbooksReflection.isMagicSummon(mob)) return;
            try {
                // The goal is built lazily through the supplier. Any failure leaves the summon
                // without the goal, and the join still succeeds.
                GoalInstaller.ensure(mob, GOAL_PRIORITY, () -> new SummonInstrumentGoal(mob));
            } catch (Throwable t) {
                // Failure to install the goal is ignored.
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Non-summons are ignored; a summon's UUID is dropped from the active NPC set on death.
        if (!IronsSpellbooksReflection.isMagicSummon(event.getEntity())) return;
        ImmersiveMelodiesAuraHandler.unregisterActiveMobileNpc(event.getEntity().m_20148_());
    }

    private IronsSpellbooksEventHandler() {
    }
}
