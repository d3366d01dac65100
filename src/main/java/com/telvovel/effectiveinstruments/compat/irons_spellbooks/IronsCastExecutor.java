/*
 * Runs one Iron's spell cast for a performance action and reports how it ended as a CastResult.
 * execute walks a fixed chain of guards, and each guard can return a non-committing outcome before
 * the context's reservation is committed. After the commit, execute may open a persistent field,
 * deducts mana, and runs the native onCast inside an IronsCastScope frame that carries the
 * admitted target ids. That frame is popped in a finally block, so native code sees it only for
 * the length of that one call.
 */
package com.telvovel.effectiveinstruments.compat.irons_spellbooks;

import com.telvovel.effectiveinstruments.EffectiveInstrumentsMod;
import com.telvovel.effectiveinstruments.api.event.PerformanceSpellCastEvent;
import com.telvovel.effectiveinstruments.aura.AuraTargetResolver;
import com.telvovel.effectiveinstruments.spell.CastOutcome;
import com.telvovel.effectiveinstruments.spell.CastResult;
import com.telvovel.effectiveinstruments.spell.PerformanceCastContext;
import com.telvovel.effectiveinstruments.spell.SpellAvailability;
import com.telvovel.effectiveinstruments.spell.SpellResourceMode;
import com.telvovel.effectiveinstruments.spell.StopReason;

import io.redspace.ironsspellbooks.api.entity.IMagicEntity;
import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.magic.MagicHelper;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.capabilities.magic.CooldownInstance;
import io.redspace.ironsspellbooks.config.ServerConfigs;
import io.redspace.ironsspellbooks.network.SyncManaPacket;
import io.redspace.ironsspellbooks.setup.PacketDistributor;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

/**
 * The native-cast executor: runs an Iron's spell {@code onCast} on behalf of a
 * performer, without modifying the native spell classes.
 *
 * <p>Ordering:
 * <ol>
 *   <li>server/dimension/alive checks, spell resolution, cast type and
 *       enabled checks;</li>
 *   <li>native-cast-busy DEFER, {@code canBeCastedBy} and native cooldown for
 *       player performers;</li>
 *   <li>cast-center resolution (no-ground, loaded chunk) and target
 *       selection;</li>
 *   <li>{@link SpellPreCastEvent} (cancel → {@code CANCELLED}) and
 *       {@link SpellOnCastEvent} with re-clamped level and re-selection if the
 *       level moved, mana re-check in the mana mode (players); a
 *       {@link PerformanceSpellCastEvent} for non-player performers;</li>
 *   <li>--- commit line: the reservation is committed only past this point ---</li>
 *   <li>optional persistent field begin, mana deduction, scoped native
 *       {@code onCast} on scratch magic data;</li>
 *   <li>native cooldown and Iron's own finish sound to a player caster.</li>
 * </ol>
 */
final class IronsCastExecutor {

    private IronsCastExecutor() { }

    /**
     * Refusals come back as results rather than exceptions; only a Throwable from onCast is
     * caught, and it becomes FAULT. Every return before the commit leaves the reservation, mana,
     * cooldowns and field registry untouched.
     */
    static CastResult execute(final PerformanceCastContext ctx, final NativeSpellAdapter adapter) {
        var caster = ctx.performer().entity();
        if (!(caster.m_9236_() instanceof ServerLevel level)) {
            return unavailable("not server-side");
        }
        // Casts that are not on the server thread are refused as unavailable rather than run.
        if (!level.m_7654_().m_18695_()) {
            return unavailable("off server thread");
        }
        // The context carries the dimension it was built for, so a performer that has changed
        // dimension since then is refused here instead of casting in another level.
        if (!level.m_46472_().equals(ctx.dimension())) {
            return unavailable("dimension changed");
        }
        if (!caster.m_6084_()) {
            return unavailable("performer not alive");
        }
        // Unknown ids may resolve to a placeholder spell, so only a spell whose
        // resource id matches the requested id is accepted.
        var spell = SpellRegistry.getSpell(ctx.action().spellId());
        // A null result and the none() sentinel are refused the same way, and all three cases
        // report UNKNOWN_SPELL.
        if (spell == null
                || spell == SpellRegistry.none()
                || !ctx.action().spellId().equals(spell.getSpellResource())) {
            return CastResult.of(CastOutcome.UNAVAILABLE,
                    SpellAvailability.UNKNOWN_SPELL.translationKey(),
                    "spell " + ctx.action().spellId() + " not registered");
        }
        // Only cast types the adapter lists are run; any other type gives UNAVAILABLE with the
        // NO_ADAPTER key.
        if (!adapter.permittedCastTypes().contains(spell.getCastType())) {
            return CastResult.of(CastOutcome.UNAVAILABLE,
                    SpellAvailability.NO_ADAPTER.translationKey(),
                    "cast type " + spell.getCastType() + " not audited");
        }
        if (!spell.isEnabled()) {
            return CastResult.of(CastOutcome.UNAVAILABLE,
                    SpellAvailability.SPELL_DISABLED.translationKey(),
                    "disabled in Iron's spell config");
        }
        // Example: a requested level of 7 on a spell with min 1 and max 5 becomes 5, and a
        // requested level of 0 becomes 1.
        int requestedLevel = clamp(ctx.action().spellLevel(),
                spell.getMinLevel(), spell.getMaxLevel());
        // Every player-only branch below keys off this being non-null.
        ServerPlayer player = caster instanceof ServerPlayer sp ? sp : null;
        // For a non-player caster this data is not read again, because the mana cost stays 0 and
        // the cooldown checks are player-only.
        var data = MagicData.getPlayerMagicData(caster);

        // ---- non-committing refusals ----
        if (isCastingNatively(caster)) {
            // DEFERRED is returned while the caster is already inside a native cast, so the action
            // can be retried later instead of overlapping.
            return CastResult.of(CastOutcome.DEFERRED);
        }
        boolean creative = player != null && player.m_7500_();
        // Example: a creative player with shared cooldowns requested but CREATIVE_COOLDOWN off is
        // neither checked for a cooldown nor given one at the end.
        boolean nativeCooldownApplies = player != null
                && ctx.respectSharedCooldowns()
                && (!creative || ServerConfigs.CREATIVE_COOLDOWN.get());
        if (player != null) {
            // Native gate for player casters; a failure here is a real refusal.
            var nativeCheck = spell.canBeCastedBy(
                    requestedLevel, CastSource.NONE, data, player);
            if (!nativeCheck.isSuccess()) {
                return CastResult.of(CastOutcome.DENIED,
                        CastOutcome.DENIED.translationKey(),
                        nativeCheck.message == null ? "native casting restriction"
                                : nativeCheck.message.getString());
            }
            if (nativeCooldownApplies && data.getPlayerCooldowns().isOnCooldown(spell)) {
                // Reports the remaining ticks from the player's cooldown map.
                return CastResult.cooldown(nativeCooldownRemaining(data, spell));
            }
        }

        Vec3 castCenter = adapter.castCenter(level, caster);
        // A null center means the adapter found no ground, which is reported as NO_TARGET with the
        // no_ground key.
        if (castCenter == null) {
            return CastResult.of(CastOutcome.NO_TARGET,
                    "spell.effectiveinstruments.outcome.no_ground",
                    "no ground below performer");
        }
        var castPos = BlockPos.m_274446_(castCenter);
        // Refused when the block at the cast center is not loaded.
        if (!level.m_46749_(castPos)) {
            return unavailable("cast location not loaded");
        }
        // Example: a native radius of 8 with a context cap of 6 gives 6.
        float radius = Math.min(adapter.nativeRadius(spell, requestedLevel, caster),
                ctx.radiusCap());
        List<AuraTargetResolver.Admitted> admitted = adapter.selectTargets(ctx.performer(), level, castCenter,
                radius, ctx.profile());
        // The adapter decides whether the admitted list is worth a cast; if it is not, NO_TARGET
        // is returned before any hook fires.
        if (!adapter.useful(admitted)) {
            return CastResult.of(CastOutcome.NO_TARGET);
        }

        // ---- hooks, re-derivation, and mana: still pre-commit ----
        int finalLevel = requestedLevel;
        int manaCost = 0;
        // Mana is charged only to player casters in MANA_AND_INSTRUMENT mode.
        boolean manaMode = player != null
                && ctx.resourceMode() == SpellResourceMode.MANA_AND_INSTRUMENT;
        if (player != null) {
            // A cancel from any listener of Iron's pre-cast event ends the cast with CANCELLED,
            // and nothing is committed.
            if (MinecraftForge.EVENT_BUS.post(new SpellPreCastEvent(player,
                    spell.getSpellId(), requestedLevel, spell.getSchoolType(),
                    CastSource.NONE))) {
                return CastResult.of(CastOutcome.CANCELLED);
            }
            // The event starts with the spell's native cost at the requested level, and listeners
            // may change both the level and the cost.
            var onCast = new SpellOnCastEvent(player, spell.getSpellId(),
                    requestedLevel, spell.getManaCost(requestedLevel),
                    spell.getSchoolType(), CastSource.NONE);
            MinecraftForge.EVENT_BUS.post(onCast);
            // The level is re-clamped so a listener cannot push it outside the spell's range.
            finalLevel = clamp(onCast.getSpellLevel(),
                    spell.getMinLevel(), spell.getMaxLevel());
            manaCost = onCast.getManaCost();
            if (manaCost < 0) {
                // A negative cost from a hook would add mana; treat it as free.
                IronsSpellProvider.debug(
                        "negative mana cost {} from SpellOnCastEvent rejected; using 0", manaCost);
                manaCost = 0;
            }
            if (finalLevel != requestedLevel) {
                // Level changed: derive radius and targets again.
                radius = Math.min(adapter.nativeRadius(spell, finalLevel, caster),
                        ctx.radiusCap());
                admitted = adapter.selectTargets(ctx.performer(), level, castCenter,
                        radius, ctx.profile());
                if (!adapter.useful(admitted)) {
                    return CastResult.of(CastOutcome.NO_TARGET);
                }
            }
            // Re-check the event's cost against current mana right before
            // deduction.
            boolean freeMana = creative && !ServerConfigs.CREATIVE_MANA_COST.get();
            // Example: a survival player in mana mode with 30 mana and a cost of 40 gets
            // INSUFFICIENT_MANA. A creative player with CREATIVE_MANA_COST off passes this check
            // and has the cost zeroed below.
            if (manaMode && !freeMana && data.getMana() < manaCost) {
                return CastResult.of(CastOutcome.INSUFFICIENT_MANA);
            }
            if (!manaMode || freeMana) {
                manaCost = 0;
            }
            // The cooldown and busy checks are repeated after the hooks, immediately before the
            // commit.
            if (nativeCooldownApplies && data.getPlayerCooldowns().isOnCooldown(spell)) {
                return CastResult.cooldown(nativeCooldownRemaining(data, spell));
            }
            if (isCastingNatively(caster)) {
                return CastResult.of(CastOutcome.DEFERRED);
            }
        } else if (MinecraftForge.EVENT_BUS.post(new PerformanceSpellCastEvent(caster,
                ctx.ownerUuid(), ctx.auraId(), ctx.action().spellId(),
                requestedLevel, ctx.tier(), ctx.polarity()))) {
            // Non-player performers post the mod's own event instead of Iron's events; a cancel
            // ends the cast with CANCELLED.
            return CastResult.of(CastOutcome.CANCELLED);
        }

        // ===== commit line: the reservation is committed from here on =====
        long now = ctx.gameTime();
        // The commit happens before the field begins and before mana is deducted, so every later
        // outcome, FAULT included, keeps the reservation.
        ctx.commitReservation().run();
        // The field lifetime comes from the final level, not the requested one, and the field is
        // stamped with the context's game time.
        IronsFieldRegistry.Family family = adapter.persistentField()
                ? IronsFieldRegistry.begin(ctx, adapter,
                        adapter.fieldLifetimeTicks(spell, finalLevel, caster),
                        radius, castCenter, now)
                : null;
        if (manaCost > 0) {
            // A positive cost only arises in the player branch, so player is non-null here. Mana
            // is floored at zero and then synced to that player.
            data.setMana(Math.max(0.0f, data.getMana() - manaCost));
            PacketDistributor.sendToPlayer(player, new SyncManaPacket(data));
        }

        // The scope holds only entity UUIDs, which native code checks through Scope.admits.
        Set<UUID> admittedIds = new HashSet<>();
        for (var at : admitted) {
            admittedIds.add(at.entity().m_20148_());
        }
        // onCast runs against fresh scratch magic data that the adapter prepares, not against the
        // caster's own data. Its additional cast data is reset in the finally block.
        var scratch = new MagicData(true);
        adapter.prepareScratch(scratch, caster);
        var scope = IronsCastScope.push(new IronsCastScope.Scope(
                IronsCastScope.Kind.CAST, family, caster,
                ctx.support(), admittedIds, null, adapter,
                !ctx.allowMobTransformations()));
        // Native onCast runs once per cast action, not per admitted target.
        var source = player != null ? CastSource.NONE : CastSource.MOB;
        // Player casters use CastSource.NONE and other casters use MOB.
        try {
            spell.onCast(level, finalLevel, caster, source, scratch);
        } catch (Throwable t) {
            EffectiveInstrumentsMod.LOGGER.error(
                    "EI cast of {} by {} faulted inside native onCast; reservation kept",
                    spell.getSpellId(), caster.m_7755_().getString(), t);
            // On a fault, a field that has already begun is ended with FAULT; mana already
            // deducted is not restored.
            if (family != null) {
                IronsFieldRegistry.end(family, StopReason.FAULT);
            }
            return CastResult.of(CastOutcome.FAULT,
                    CastOutcome.FAULT.translationKey(), t.getClass().getSimpleName());
        } finally {
            // The pop runs even when onCast throws, so the frame cannot outlive this cast on the
            // shared stack.
            IronsCastScope.pop(scope);
            scratch.resetAdditionalCastData();
        }
        if (family != null) {
            // A field whose family gained no entities during onCast is ended at once as REMOVED.
            if (family.entities().isEmpty()) {
                IronsFieldRegistry.end(family, StopReason.REMOVED);
            }
        }
        // The cooldown is added only after onCast returns normally; faulted casts have already
        // returned and get none.
        if (nativeCooldownApplies) {
            MagicHelper.MAGIC_MANAGER.addCooldown(player, spell, CastSource.NONE);
        }
        if (player != null) {
            playFinishSoundToCaster(player, spell);
        }
        IronsSpellProvider.debug("cast {} lvl {} by {} admitted={} radius={}",
                spell.getSpellId(), finalLevel, caster.m_7755_().getString(),
                admitted.size(), radius);
        // The count is the number of admitted targets, even though onCast ran only once.
        return CastResult.cast(admitted.size());
    }

    /**
     * Any Throwable counts as not casting, so a failure in this check never defers a cast.
     * IMagicEntity casters report their own state, and other casters report through their magic
     * data.
     */
    static boolean isCastingNatively(final LivingEntity entity) {
        try {
            if (entity instanceof IMagicEntity magic) {
                return magic.isCasting();
            }
            return MagicData.getPlayerMagicData(entity).isCasting();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns 0 when the spell has no cooldown entry, and clamps a negative remainder to 0.
     */
    static int nativeCooldownRemaining(final MagicData data, final AbstractSpell spell) {
        CooldownInstance cd = data.getPlayerCooldowns().getSpellCooldowns().get(spell.getSpellId());
        return cd == null ? 0 : Math.max(0, cd.getCooldownRemaining());
    }

    private static void playFinishSoundToCaster(final ServerPlayer player,
            final AbstractSpell spell) {
        Optional<SoundEvent> soundOpt = spell.getCastFinishSound();
        // Spells without a finish sound send nothing.
        if (soundOpt.isEmpty()) {
            return;
        }
        // The packet goes to this player alone, at the player's position in the PLAYERS source,
        // with volume 0.8 and pitch 1.0.
        player.f_8906_.m_9829_(new ClientboundSoundPacket(
                Holder.m_205709_(soundOpt.get()), SoundSource.PLAYERS,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                0.8f, 1.0f, player.m_217043_().m_188505_()));
    }

    /**
     * All environmental refusals share the PROVIDER_UNAVAILABLE key and differ only in their
     * detail text.
     */
    private static CastResult unavailable(final String detail) {
        return CastResult.of(CastOutcome.UNAVAILABLE,
                SpellAvailability.PROVIDER_UNAVAILABLE.translationKey(), detail);
    }

    private static int clamp(final int value, final int min, final int max) {
        // If min exceeds max, min wins: a value of 3 with min 5 and max 2 gives max(5, 2) = 5.
        return Math.max(min, Math.min(max, value));
    }
}
