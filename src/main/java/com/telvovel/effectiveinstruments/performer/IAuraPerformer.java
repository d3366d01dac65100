package com.telvovel.effectiveinstruments.performer;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Any living entity that performs with an instrument and projects an aura: a player, a tag-driven
 * mob or a compat NPC. Instances come from {@link PerformerRegistry#wrap}.
 */
public interface IAuraPerformer {

    /** The performing entity; the aura is centred on it. */
    LivingEntity entity();

    /** The allegiance owner, or empty when the performer answers to nobody. */
    Optional<UUID> ownerUuid();

    /** The owner when it is online on {@code srv}. */
    Optional<ServerPlayer> ownerIfOnline(MinecraftServer srv);

    /** The instrument being played, or {@link ItemStack#f_41583_} when nothing playable is held. */
    ItemStack instrumentStack();

    /** The hand that holds the instrument; MAIN_HAND when none does. */
    InteractionHand instrumentHand();

    /** The selected aura as {@code effectiveinstruments:<preset id>}, or empty. */
    Optional<ResourceLocation> selectedAuraId();

    PerformerTier tier();

    /** Per-tick veto for non-players: false means it must not perform now. */
    boolean canPerformNow(ServerLevel level);

    /** This performer's own opinion of a candidate target; DEFER for none. */
    TargetingHint classifyTarget(LivingEntity candidate);

    /** True only for players; every non-player keeps this default. */
    default boolean isPlayer() {
        return false;
    }
}
