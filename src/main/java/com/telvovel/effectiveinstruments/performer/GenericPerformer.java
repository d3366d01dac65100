package com.telvovel.effectiveinstruments.performer;

import com.telvovel.effectiveinstruments.aura.AuraManager;
import com.telvovel.effectiveinstruments.aura.AuraPreset;
import com.telvovel.effectiveinstruments.config.EIServerConfig;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The no-dep fallback {@link IAuraPerformer}, one class serving three roster kinds via
 * {@link Kind}. Every "is this mob a performer" decision is a datapack tag read fresh per
 * call ({@link EITags}); the selected aura is read fresh from {@link AuraManager}; the
 * instrument from the mob's live hand. No state is cached.
 */
public final class GenericPerformer implements IAuraPerformer {

    /** Which roster the mob came from. Drives owner resolution and the enemy safety valve. */
    public enum Kind {
        /** Tag-forced performer; owner-anchored when it has an owner. */
        FORCED,
        /** Owned creature acting as a proxy for its owner. */
        PROXY,
        /** Hostile bard — off by default. */
        ENEMY_BARD
    }

    /**
     * Only the mob, tier and kind are held. Aura, instrument and owner are re-read on every call.
     */
    private final Mob mob;
    private final PerformerTier tier;
    private final Kind kind;

    /**
     * The kind is taken as given and is not re-checked against the mob's tags.
     */
    GenericPerformer(Mob mob, PerformerTier tier, Kind kind) {
        this.mob = mob;
        this.tier = tier;
        this.kind = kind;
    }

    /**
     * Classify a live entity, or empty if it isn't a performer at all. No aggregate or cache
     * side effects.
     */
    public static Optional<Kind> kindOf(LivingEntity e) {
        // Only Mob instances can qualify, and players never do.
        if (!(e instanceof Mob) || e instanceof Player) return Optional.empty();
        // NEVER_PERFORMER is checked first, so it overrides every other performer tag.
        if (EITags.is(e.m_6095_(), EITags.NEVER_PERFORMER)) return Optional.empty();
        // Enemy bards only resolve when the operator explicitly enables the roster.
        if (EITags.is(e.m_6095_(), EITags.ENEMY_BARD)) {
            // With the roster disabled, an enemy-bard-tagged mob returns empty here. It never
            // falls through to the PROXY or FORCED checks.
            return EIServerConfig.safe(EIServerConfig.NPCS_ENEMY_BARDS, false)
                    ? Optional.of(Kind.ENEMY_BARD) : Optional.empty();
        }
        // A mob tagged both proxy and forced resolves as PROXY.
        if (EITags.is(e.m_6095_(), EITags.PLAYER_PROXY_OWNER)) return Optional.of(Kind.PROXY);
        if (EITags.is(e.m_6095_(), EITags.FORCE_PERFORMER)) return Optional.of(Kind.FORCED);
        return Optional.empty();
    }

    /** Which roster kind this instance was constructed for. */
    public Kind kind() { return kind; }

    @Override public LivingEntity entity() { return mob; }

    @Override public Optional<UUID> ownerUuid() {
        // An enemy bard has no allegiance owner, so it never borrows an owner's identity.
        if (kind == Kind.ENEMY_BARD) return Optional.empty();
        return OwnerResolver.ownerOf(mob);
    }

    @Override public Optional<ServerPlayer> ownerIfOnline(MinecraftServer srv) {
        // Optional.map turns a null player lookup into empty, so an offline owner yields empty.
        return ownerUuid().map(u -> srv.m_6846_().m_11259_(u));
    }

    @Override public ItemStack instrumentStack() {
        // Prefer whichever hand actually holds a playable instrument.
        for (InteractionHand h : InteractionHand.values()) {
            // MAIN_HAND comes first in InteractionHand.values(), so the main hand wins when both
            // hands are playable.
            ItemStack s = mob.m_21120_(h);
            if (InstrumentEligibility.isPlayable(s, tier)) return s;
        }
        return ItemStack.f_41583_;
    }

    @Override public InteractionHand instrumentHand() {
        if (InstrumentEligibility.isPlayable(mob.m_21205_(), tier)) return InteractionHand.MAIN_HAND;
        if (InstrumentEligibility.isPlayable(mob.m_21206_(), tier)) return InteractionHand.OFF_HAND;
        // Defaults to MAIN_HAND even when neither hand is playable. An empty instrumentStack() is
        // what signals that case.
        return InteractionHand.MAIN_HAND;
    }

    @Override public Optional<ResourceLocation> selectedAuraId() {
        // Fresh read from the mob's own aura state; if absent, it isn't driving an aura yet.
        AuraManager.PlayerAuraState state = AuraManager.getState(mob.m_20148_());
        AuraPreset preset = state == null ? null : state.getSelectedAura();
        if (preset == null) return Optional.empty();
        // The aura id always uses the effectiveinstruments namespace, with the preset id as its
        // path.
        return Optional.of(new ResourceLocation("effectiveinstruments", preset.id()));
    }

    @Override public PerformerTier tier() { return tier; }

    @Override public boolean canPerformNow(ServerLevel level) {
        // The global NPC switch gates every kind before any owner checks.
        if (!NpcPolicy.performersAllowed()) return false;
        if (kind == Kind.PROXY) {
            Optional<UUID> owner = ownerUuid();
            if (owner.isEmpty()) return false;
            // If the setting can't be read it counts as on. A null player lookup means the owner
            // is offline.
            if (EIServerConfig.safe(EIServerConfig.NPCS_REQUIRE_OWNER_ONLINE, true)
                    && level.m_7654_().m_6846_().m_11259_(owner.get()) == null) {
                return false;
            }
        } else if (kind == Kind.FORCED && ownerUuid().isPresent()
                && EIServerConfig.safe(EIServerConfig.NPCS_REQUIRE_OWNER_ONLINE, true)
                && ownerIfOnline(level.m_7654_()).isEmpty()) {
            // An owned FORCED mob is owner-anchored too: when "require owner online" is on,
            // it must not perform while its owner is offline.
            return false;
        }
        return true;
    }

    @Override public TargetingHint classifyTarget(LivingEntity candidate) {
        // Only enemy bards classify targets themselves.
        if (kind != Kind.ENEMY_BARD) return TargetingHint.DEFER;   // allies follow faction/ally policy
        // 1. Never target something with an owner: tamed pets and tamed horses.
        if (candidate instanceof OwnableEntity o && o.m_21805_() != null) return TargetingHint.IGNORE;
        if (candidate instanceof AbstractHorse h && h.m_30614_()) return TargetingHint.IGNORE;
        // 2. Players, villagers and iron golems are enemies of the bard.
        if (candidate instanceof Player || candidate instanceof AbstractVillager
                || candidate instanceof IronGolem) {
            return TargetingHint.FORCE_ENEMY;
        }
        // 3. Hostile monsters are allies of the bard.
        if (candidate instanceof Enemy) return TargetingHint.FORCE_ALLY;
        // 4. Remaining animals, passive water creatures, etc: ignored.
        return TargetingHint.IGNORE;
    }
}
