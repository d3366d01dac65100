package com.telvovel.effectiveinstruments.performer;

import com.telvovel.effectiveinstruments.aura.AuraManager;
import com.telvovel.effectiveinstruments.aura.AuraPreset;
import com.telvovel.effectiveinstruments.aura.InstrumentSession;
import com.telvovel.effectiveinstruments.aura.MobileInstrumentAuraMapping;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A player as a performer. A player is its own allegiance anchor, so its pets are its own pets
 * and it never depends on anyone being online. Nothing is cached: the instrument and the aura
 * are re-read on every call.
 */
public final class PlayerPerformer implements IAuraPerformer {

    private final ServerPlayer player;
    private final PerformerTier tier;

    public PlayerPerformer(ServerPlayer player, PerformerTier tier) {
        this.player = player;
        this.tier = tier;
    }

    @Override public boolean isPlayer() { return true; }

    @Override public LivingEntity entity() { return player; }

    @Override public Optional<UUID> ownerUuid() { return Optional.of(player.m_20148_()); }

    @Override public Optional<ServerPlayer> ownerIfOnline(MinecraftServer srv) { return Optional.of(player); }

    @Override public ItemStack instrumentStack() {
        // Mobile: the one instrument the mobile runtime would pulse.
        if (tier == PerformerTier.MOBILE) return MobileInstrumentLookup.find(player);
        // Stationary: the hand of the open session first, then whichever hand is playable.
        InteractionHand sessionHand = sessionHand();
        if (sessionHand != null) {
            ItemStack s = player.m_21120_(sessionHand);
            if (InstrumentEligibility.isPlayable(s, tier)) return s;
        }
        for (InteractionHand h : InteractionHand.values()) {
            ItemStack s = player.m_21120_(h);
            if (InstrumentEligibility.isPlayable(s, tier)) return s;
        }
        return ItemStack.f_41583_;
    }

    @Override public InteractionHand instrumentHand() {
        InteractionHand sessionHand = tier == PerformerTier.STATIONARY ? sessionHand() : null;
        if (sessionHand != null) return sessionHand;
        ItemStack stack = instrumentStack();
        if (!stack.m_41619_() && stack == player.m_21206_()) return InteractionHand.OFF_HAND;
        return InteractionHand.MAIN_HAND;
    }

    @Override public Optional<ResourceLocation> selectedAuraId() {
        AuraPreset preset;
        if (tier == PerformerTier.STATIONARY) {
            AuraManager.PlayerAuraState state = AuraManager.getState(player.m_20148_());
            preset = state == null ? null : state.getSelectedAura();
        } else {
            ItemStack stack = instrumentStack();
            ResourceLocation itemId = stack.m_41619_() ? null : ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            preset = itemId == null ? null
                    : MobileInstrumentAuraMapping.resolveFor(player.m_20194_(), player.m_20148_(), itemId);
        }
        if (preset == null) return Optional.empty();
        return Optional.of(new ResourceLocation("effectiveinstruments", preset.id()));
    }

    @Override public PerformerTier tier() { return tier; }

    /** Players are never vetoed; their guards live in the runtimes. */
    @Override public boolean canPerformNow(ServerLevel level) { return true; }

    @Override public TargetingHint classifyTarget(LivingEntity candidate) { return TargetingHint.DEFER; }

    @Nullable
    private InteractionHand sessionHand() {
        AuraManager.PlayerAuraState state = AuraManager.getState(player.m_20148_());
        InstrumentSession session = state == null ? null : state.getSession();
        return session == null ? null : session.hand();
    }
}
