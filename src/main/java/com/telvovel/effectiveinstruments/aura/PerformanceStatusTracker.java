package com.telvovel.effectiveinstruments.aura;

import com.telvovel.effectiveinstruments.compat.immersivemelodies.ImmersiveMelodiesAuraHandler;
import com.telvovel.effectiveinstruments.config.EIServerConfig;
import com.telvovel.effectiveinstruments.durability.InstrumentDurability;
import com.telvovel.effectiveinstruments.network.EIPacketHandler;
import com.telvovel.effectiveinstruments.network.packet.PerformanceStatusS2CPacket;
import com.telvovel.effectiveinstruments.util.GameClock;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side tick that composes the Performance card's state for every
 * connected player and, when it changes, pushes it to that player.
 *
 * <p>The card reads {@link AuraManager.PlayerAuraState} (native playing state),
 * {@link ImmersiveMelodiesAuraHandler} (Immersive Melodies' playing state),
 * and the config/selection layer. The native state is consulted first; the
 * Immersive Melodies state only when the native one yields no card.</p>
 *
 * <p>Sends are change-gated: the last packet per player is remembered and an
 * identical state is never resent. Runs every 5 ticks.</p>
 *
 * <p>In-memory only, no NBT: the next evaluation recomputes the state.</p>
 */
public final class PerformanceStatusTracker {
    /**
     * Holds only non-IDLE cards. Sending IDLE removes the entry, so a missing entry means the
     * player last got IDLE or nothing at all.
     */
    private static final Map<UUID, PerformanceStatusS2CPacket> LAST = new HashMap<>();

    private PerformanceStatusTracker() {}

    public static void tick(ServerLevel level) {
        // Evaluates only when the counter is a multiple of 5, e.g. 0, 5, 10. The four values in
        // between are skipped.
        if (level.m_46467_() % 5L != 0L) return;

        for (ServerPlayer player : level.m_6907_()) {
            var now = compute(player);
            var last = LAST.get(player.m_20148_());
            // An IDLE player who was never sent a card is not told about it.
            if (now.phase == PerformanceStatusS2CPacket.Phase.IDLE && last == null) continue;
            // An unchanged card is not resent. A switch to IDLE is sent once and drops the entry,
            // so later IDLE results stop at the check above.
            if (now.sameAs(last)) continue;
            if (now.phase == PerformanceStatusS2CPacket.Phase.IDLE) LAST.remove(player.m_20148_());
            else LAST.put(player.m_20148_(), now);
            EIPacketHandler.sendToPlayer(now, player);
        }
    }

    /** Computes the card for one player. */
    public static PerformanceStatusS2CPacket compute(ServerPlayer player) {
        // Read from the player's own level, the same counter the state queries below are given.
        long gameTime = player.m_9236_().m_46467_();
        boolean masterOn = EIServerConfig.aurasEnabledSafe();
        // 1 is the fallback handed to safe.
        int minimum = EIServerConfig.safe(EIServerConfig.NOTE_THRESHOLD_MIN, 1);

        var state = AuraManager.getState(player.m_20148_());
        // The checks run in a fixed order and the first match wins: DISABLED, BROKEN, PRACTICE,
        // NO_AURA, ACTIVE, WAITING. With the master switch off, a broken instrument therefore
        // shows as DISABLED.
        if (state != null && state.getSession() != null) {
            var session = state.getSession();
            ResourceLocation instrument = session.instrumentId();
            String heldAura = state.getActiveAuraId();
            // A held id that is not in the registry counts as non-offensive.
            boolean heldOffensive = heldAura != null
                && AuraRegistry.getById(heldAura).map(AuraPreset::isOffensive).orElse(false);
            int notes = state.notesInWindow(gameTime);

            if (!masterOn) {
                return new PerformanceStatusS2CPacket(PerformanceStatusS2CPacket.Phase.DISABLED, false, instrument,
                    heldAura, heldOffensive, notes, minimum, 0);
            }
            // A session with no hand skips the broken check.
            if (session.hand() != null
                && InstrumentDurability.isBroken(player.m_21120_(session.hand()))) {
                return new PerformanceStatusS2CPacket(PerformanceStatusS2CPacket.Phase.BROKEN, false, instrument,
                    heldAura, heldOffensive, notes, minimum, 0);
            }
            // Selection turned off: the instrument plays without an aura.
            if (state.getMode() == SelectionMode.OFF) {
                return new PerformanceStatusS2CPacket(PerformanceStatusS2CPacket.Phase.PRACTICE, false, instrument,
                    null, false, notes, minimum, 0);
            }
            if (heldAura == null) {
                return new PerformanceStatusS2CPacket(PerformanceStatusS2CPacket.Phase.NO_AURA, false, instrument,
                    null, false, notes, minimum, 0);
            }
            if (state.isActive(gameTime)) {
                return new PerformanceStatusS2CPacket(PerformanceStatusS2CPacket.Phase.ACTIVE, false, instrument,
                    heldAura, heldOffensive, notes, minimum,
                    EffectLedger.activeTargetCount(player.m_20148_(), gameTime));
            }
            // WAITING while the instrument is open or GameClock.within accepts the last note tick
            // with a span of noteWindow() + 1. Otherwise the native state yields no card.
            if (state.isInstrumentOpen()
                || GameClock.within(gameTime, state.lastNoteTick(), AuraManager.noteWindow() + 1L)) {
                return new PerformanceStatusS2CPacket(PerformanceStatusS2CPacket.Phase.WAITING, false, instrument,
                    heldAura, heldOffensive, notes, minimum, 0);
            }
            // Instrument held but no recent note: fall through to the
            // Immersive Melodies check.
        }

        // Immersive Melodies playing state is tracked separately.
        var status = ImmersiveMelodiesAuraHandler.status(player.m_20148_());
        // Immersive Melodies counts only while its screen is open or an aura is live. Anything
        // else ends in IDLE.
        if (status != null && (status.screenOpen() || status.auraId() != null)) {
            ResourceLocation instrument = status.instrumentId();
            if (!masterOn) {
                // Immersive Melodies cards set the source flag to true and always send 0 notes and
                // 0 minimum.
                return new PerformanceStatusS2CPacket(PerformanceStatusS2CPacket.Phase.DISABLED, true, instrument,
                    status.auraId(), false, 0, 0, 0);
            }
            if (status.suppressed()) {
                return new PerformanceStatusS2CPacket(PerformanceStatusS2CPacket.Phase.SUPPRESSED, true, instrument,
                    status.auraId(), false, 0, 0, 0);
            }
            // Immersive Melodies always reads the MOBILE tier selection for the instrument.
            var saved = AuraSelections.get(player.m_20194_()).get(player.m_20148_(), BuffTier.MOBILE, instrument);
            if (saved.mode() == SelectionMode.OFF) {
                return new PerformanceStatusS2CPacket(PerformanceStatusS2CPacket.Phase.PRACTICE, true, instrument,
                    null, false, 0, 0, 0);
            }
            if (status.auraId() != null) {
                boolean offensive = AuraRegistry.getById(status.auraId()).map(AuraPreset::isOffensive).orElse(false);
                return new PerformanceStatusS2CPacket(PerformanceStatusS2CPacket.Phase.ACTIVE, true, instrument,
                    status.auraId(), offensive, 0, 0, status.targets());
            }
            // No live aura yet: name the preset that would apply, if any.
            String waitingId = instrument == null ? null
                : AuraRegistry.resolveChoice(BuffTier.MOBILE, instrument, saved).auraId();
            return new PerformanceStatusS2CPacket(waitingId != null
                ? PerformanceStatusS2CPacket.Phase.WAITING
                : PerformanceStatusS2CPacket.Phase.NO_AURA, true, instrument, waitingId, false, 0, 0, 0);
        }

        return new PerformanceStatusS2CPacket(PerformanceStatusS2CPacket.Phase.IDLE, false, null, null, false, 0,
            minimum, 0);
    }

    /**
     * Once the entry is forgotten, the next non-IDLE card is sent even if the client already shows
     * it.
     */
    public static void forget(UUID player) {
        LAST.remove(player);
    }

    public static void clear() {
        LAST.clear();
    }

    /** Last card pushed to a player, or null. */
    @Nullable
    static PerformanceStatusS2CPacket last(UUID player) {
        return LAST.get(player);
    }
}
