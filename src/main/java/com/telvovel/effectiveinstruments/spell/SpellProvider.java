package com.telvovel.effectiveinstruments.spell;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * The optional-dependency boundary: spell-mod integrations are implemented
 * behind this interface by an adapter.
 */
public interface SpellProvider {

    /** Stable provider family id, e.g. "irons_spellbooks". */
    String id();

    /**
     * SpellProviders.available() calls this on every query, so it needs to reflect the provider's
     * current state.
     */
    ProviderStatus status();

    /** Check a spell at a level; never casts. */
    SpellCheck check(ResourceLocation spellId, int level);

    /** Native metadata for display. */
    Optional<SpellInfo> describe(ResourceLocation spellId, int level, @Nullable LivingEntity caster);

    /** Whether the entity is currently casting natively. */
    boolean isCastingNatively(LivingEntity caster);

    /** Native cooldown remaining for the player, in ticks. */
    int nativeCooldownRemaining(ServerPlayer player, ResourceLocation spellId);

    /** The effective cooldown in ticks the provider would apply for a cast. */
    int effectiveCooldownTicks(ResourceLocation spellId, LivingEntity caster);

    /** Native cast time in ticks. */
    int nativeCastTicks(ResourceLocation spellId, int level, LivingEntity caster);

    /** Native spell radius. */
    float nativeRadius(ResourceLocation spellId, int level, LivingEntity caster);

    /** Executes a spell cast for the given context. */
    CastResult execute(PerformanceCastContext context);

    /**
     * Stops what this provider runs for one performer, with the reason passed through.
     */
    void stopPerformer(UUID performer, StopReason reason);

    /**
     * Stops the provider's activity for every performer at once.
     */
    void stopAll(StopReason reason);

    /** Live field accounting for a performer. */
    FieldStats fieldStats(UUID performer);

    List<String> diagnostics(@Nullable UUID performer);
}
