/*
 * Routes Forge server events to the mod's performance systems. Each server level tick at END runs
 * the aura, compatibility, status, duet, goal and spell schedulers in a fixed order. Logout,
 * dimension change, death and leaving a level tear down state those systems keep per entity UUID.
 * Login pushes data packets to the joining player, and mobs joining a level can get an instrument
 * goal. Tag reloads drop a durability cache, and sneak-clicking an eligible NPC cycles its
 * companion mode through a three-step loop.
 */
package com.telvovel.effectiveinstruments.event;

import com.telvovel.effectiveinstruments.aura.AuraManager;
import com.telvovel.effectiveinstruments.aura.DuetDirector;
import com.telvovel.effectiveinstruments.aura.PerformanceStatusTracker;
import com.telvovel.effectiveinstruments.compat.immersivemelodies.ImmersiveMelodiesAuraHandler;
import com.telvovel.effectiveinstruments.durability.InstrumentDurability;
import com.telvovel.effectiveinstruments.performer.ai.GoalInstaller;
import com.telvovel.effectiveinstruments.spell.PerformanceSpellScheduler;
import com.telvovel.effectiveinstruments.spell.PresentationPrefs;
import com.telvovel.effectiveinstruments.spell.StopReason;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side lifecycle hooks for performers: ticking, login/logout, death,
 * level join/leave, tag reloads and companion mode controls.
 */
@Mod.EventBusSubscriber(modid = "effectiveinstruments", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class InstrumentStateHandler {

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Filtering to the END phase on the logical server means each level drives these systems
        // once per game tick rather than twice or on the client.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.side != LogicalSide.SERVER) return;
        // The pattern binding gives the `ServerLevel` type that every callee below takes.
        if (!(event.level instanceof ServerLevel serverLevel)) return;
        AuraManager.onServerTick(serverLevel);
        ImmersiveMelodiesAuraHandler.onServerTick(serverLevel);
        PerformanceStatusTracker.tick(serverLevel);
        DuetDirector.tick(serverLevel);
        GoalInstaller.sweep(serverLevel);
        PerformanceSpellScheduler.tickLevel(serverLevel);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Every per-player store is cleared by the departing player's UUID, and the spell
        // scheduler is told the stop came from `LOGOUT`.
        AuraManager.onPlayerLogout(event.getEntity().m_20148_());
        ImmersiveMelodiesAuraHandler.onPlayerLogout(event.getEntity().m_20148_());
        StationaryInstrumentNoteService.onPlayerLogout(event.getEntity().m_20148_());
        PerformanceSpellScheduler.stop(event.getEntity().m_20148_(), StopReason.LOGOUT);
        PresentationPrefs.onLogout(event.getEntity().m_20148_());
        PerformanceStatusTracker.forget(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only the joining player receives the aura catalog, instrument data and stored mobile choices.
        if (event.getEntity() instanceof ServerPlayer sp) {
            com.telvovel.effectiveinstruments.network.EIPacketHandler.sendToPlayer(
                    com.telvovel.effectiveinstruments.network.packet.SyncAuraCatalogS2CPacket.fromServer(), sp);
            com.telvovel.effectiveinstruments.network.EIPacketHandler.sendToPlayer(
                    com.telvovel.effectiveinstruments.network.packet.SyncInstrumentDataS2CPacket.fromServer(), sp);
            ImmersiveMelodiesAuraHandler.sendStoredSelections(sp);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // The spell scheduler gets `DIMENSION_CHANGE` as the reason, the aura instrument is
        // closed, and only `ServerPlayer` instances also get the explicit clear from
        // `ImmersiveMelodiesAuraHandler`.
        PerformanceSpellScheduler.stop(event.getEntity().m_20148_(), StopReason.DIMENSION_CHANGE);
        AuraManager.onInstrumentClose(event.getEntity());
        if (event.getEntity() instanceof ServerPlayer sp) {
            ImmersiveMelodiesAuraHandler.onExplicitClear(sp);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Returns early when the level's `m_5776_` check is true, the same guard the other entity
        // hooks in this class use.
        if (event.getEntity().m_9236_().m_5776_()) return;
        // Spell stopping applies to players and mobs alike and happens before the type-specific
        // cleanup below.
        PerformanceSpellScheduler.stop(event.getEntity().m_20148_(), StopReason.DEATH);
        // Non-player performers are tracked by UUID; release their state so it does not linger.
        if (!(event.getEntity() instanceof Player)) {
            AuraManager.stopPerformer(event.getEntity().m_20148_(), StopReason.DEATH);
            ImmersiveMelodiesAuraHandler.unregisterActiveMobileNpc(event.getEntity().m_20148_());
            com.telvovel.effectiveinstruments.performer.ai.PerformanceAdmission
                    .release(event.getEntity().m_20148_());
        }
        // Players are not released from admission or the mobile NPC registry; they only close the
        // instrument and, as server players, clear their selection.
        if (event.getEntity() instanceof Player player) {
            AuraManager.onInstrumentClose(player);
            if (player instanceof ServerPlayer sp) {
                ImmersiveMelodiesAuraHandler.onExplicitClear(sp);
            }
        }
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        // Players are skipped here because their cleanup is handled by the logout, death and
        // dimension-change hooks.
        if (living instanceof Player) return;
        UUID id = living.m_20148_();
        // Goal bookkeeping is only dropped when the entity is removed for good, not merely unloaded.
        if (living.m_146911_() != null && living.m_146911_().m_146965_()) {
            com.telvovel.effectiveinstruments.performer.ai.GoalInstaller.forget(id);
            com.telvovel.effectiveinstruments.performer.ai.PlayInstrumentGoal.forget(id);
        }
        // The three registries are checked first so that entities none of them know about cause no
        // stop or release calls.
        boolean tracked = com.telvovel.effectiveinstruments.aura.AuraManager.getState(id) != null
                || com.telvovel.effectiveinstruments.compat.immersivemelodies.ImmersiveMelodiesAuraHandler
                        .isMobileNpcActive(id)
                || com.telvovel.effectiveinstruments.performer.ai.PerformanceAdmission.isAdmitted(id);
        if (!tracked) return;
        // If any one registry holds the UUID, all three are released with `REMOVED` as the reason;
        // unlike the goal cleanup above, this also runs when the entity is only unloaded.
        com.telvovel.effectiveinstruments.aura.AuraManager.stopPerformer(id,
                com.telvovel.effectiveinstruments.spell.StopReason.REMOVED);
        com.telvovel.effectiveinstruments.compat.immersivemelodies.ImmersiveMelodiesAuraHandler
                .unregisterActiveMobileNpc(id);
        com.telvovel.effectiveinstruments.performer.ai.PerformanceAdmission.release(id);
    }

    @SubscribeEvent
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        // Tag reloads invalidate cached durability entry lookups.
        InstrumentDurability.invalidateEntryCache();
    }

    /** Gives freshly joined generic performer mobs their instrument goal. */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Only mobs with a non-empty `GenericPerformer.kindOf` result reach
        // `GoalInstaller.ensure`, which receives 3 and a supplier instead of a ready-made goal.
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof net.minecraft.world.entity.Mob mob)) return;
        if (com.telvovel.effectiveinstruments.performer.GenericPerformer.kindOf(mob).isEmpty()) return;
        com.telvovel.effectiveinstruments.performer.ai.GoalInstaller.ensure(mob, 3,
                () -> new com.telvovel.effectiveinstruments.performer.ai.GenericInstrumentGoal(mob));
    }

    /**
     * Sneak-right-clicking a playable NPC with an empty main hand cycles its
     * companion mode, provided the player is an operator or the NPC's owner.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().m_5776_()) return;
        // Limiting to the main hand keeps the per-hand firing of this event from cycling the mode
        // twice on one click.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.m_6144_()) return;
        if (!player.m_21205_().m_41619_()) return;
        if (!(event.getTarget() instanceof net.minecraft.world.entity.Mob npc)) return;
        // The server config can turn companion controls off, with true given to `safe` alongside
        // the key.
        if (!com.telvovel.effectiveinstruments.config.EIServerConfig.safe(
                com.telvovel.effectiveinstruments.config.EIServerConfig.NPCS_COMPANION_CONTROLS, true)) return;
        boolean playable = false;
        // The NPC is playable if any tier wraps it into a performer whose instrument stack is
        // playable for that same tier, and the loop stops at the first such tier.
        for (com.telvovel.effectiveinstruments.performer.PerformerTier t
                : com.telvovel.effectiveinstruments.performer.PerformerTier.values()) {
            java.util.Optional<com.telvovel.effectiveinstruments.performer.IAuraPerformer> w =
                    com.telvovel.effectiveinstruments.performer.PerformerRegistry.wrap(npc, t);
            if (w.isPresent()
                    && com.telvovel.effectiveinstruments.performer.InstrumentEligibility.isPlayable(
                            w.get().instrumentStack(), t)) {
                playable = true;
                break;
            }
        }
        if (!playable) return;
        java.util.Optional<java.util.UUID> owner =
                com.telvovel.effectiveinstruments.performer.OwnerResolver.ownerOf(npc);
        // Control passes on `m_20310_(2)` or on an owner UUID equal to the player's, so an NPC
        // with no resolvable owner can only be switched through the first check.
        boolean mayControl = player.m_20310_(2)
                || (owner.isPresent() && owner.get().equals(player.m_20148_()));
        if (!mayControl) return;
        // Automatic goes quiet; quiet returns to automatic with a phrase request;
        // otherwise any pending phrase request is cleared.
        com.telvovel.effectiveinstruments.performer.ai.CompanionSettings settings =
                com.telvovel.effectiveinstruments.performer.ai.CompanionSettings
                        .get(player.m_20194_());
        com.telvovel.effectiveinstruments.performer.ai.CompanionSettings.Mode mode =
                settings.mode(npc.m_20148_());
        String statusKey;
        // Clicks cycle three states: `AUTOMATIC` with no request goes to `QUIET`; `QUIET` goes to
        // `AUTOMATIC` with a phrase request; `AUTOMATIC` with a request only has the request
        // cleared; then the next click goes quiet again.
        if (mode == com.telvovel.effectiveinstruments.performer.ai.CompanionSettings.Mode.AUTOMATIC
                && !com.telvovel.effectiveinstruments.performer.ai.CompanionSettings
                        .hasPhraseRequest(npc.m_20148_())) {
            settings.setMode(npc.m_20148_(),
                    com.telvovel.effectiveinstruments.performer.ai.CompanionSettings.Mode.QUIET);
            statusKey = "message.effectiveinstruments.bard.quiet";
        } else if (mode
                == com.telvovel.effectiveinstruments.performer.ai.CompanionSettings.Mode.QUIET) {
            settings.setMode(npc.m_20148_(),
                    com.telvovel.effectiveinstruments.performer.ai.CompanionSettings.Mode.AUTOMATIC);
            // The phrase request is stamped with the NPC level's `m_46467_` value at the moment of
            // the click.
            com.telvovel.effectiveinstruments.performer.ai.CompanionSettings
                    .requestPhrase(npc.m_20148_(),
                            npc.m_9236_().m_46467_());
            statusKey = "message.effectiveinstruments.bard.phrase";
        } else {
            // The mode itself is left unchanged in this branch, which is why the status shown is
            // the automatic message.
            com.telvovel.effectiveinstruments.performer.ai.CompanionSettings
                    .clearPhraseRequest(npc.m_20148_());
            statusKey = "message.effectiveinstruments.bard.automatic";
        }
        // The translation key chosen by the branch is sent with the NPC's `m_5446_` component as
        // its argument, with true as the second argument.
        player.m_5661_(
                net.minecraft.network.chat.Component.m_237110_(statusKey, npc.m_5446_()), true);
        // Cancelling with `SUCCESS` stops further handling of the click, so the NPC's own
        // interaction does not also run after the mode switch.
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        event.setCanceled(true);
    }
}
