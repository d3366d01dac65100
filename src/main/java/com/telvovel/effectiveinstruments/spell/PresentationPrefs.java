package com.telvovel.effectiveinstruments.spell;

import com.telvovel.effectiveinstruments.config.EIClientConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side store of per-player presentation preferences: the particle
 * density filter and the reduced-motion hint. Keyed by player UUID and
 * removed only on logout.
 */
public final class PresentationPrefs {

    /**
     * The whole per-player presentation state.
     *
     * @param particles      the player's particle-density preference
     * @param reducedMotion  the player's reduced-motion hint
     * @param receivedAtTick game time at which this update was accepted
     */
    public record Prefs(EIClientConfig.ParticlesMode particles, boolean reducedMotion, long receivedAtTick) {
    }

    /**
     * The default for a player we have never heard from: nothing suppressed.
     * {@code receivedAtTick} is the throttle's first-packet sentinel.
     */
    private static final Prefs DEFAULT = new Prefs(EIClientConfig.ParticlesMode.ALL, false, Long.MIN_VALUE);

    /** Per-player overrides only; players using the defaults have no entry. */
    private static final Map<UUID, Prefs> PREFS = new ConcurrentHashMap<>();

    /**
     * Refuse a preference update that arrives within this many ticks of the
     * last accepted one for the same player.
     */
    static final int MIN_UPDATE_INTERVAL_TICKS = 20;

    /**
     * Record a player's preferences. An out-of-range {@code particlesOrdinal}
     * falls back to {@code ALL}.
     *
     * <p>Silently ignored if the player's previous accepted preferences are less
     * than {@link #MIN_UPDATE_INTERVAL_TICKS} old.</p>
     */
    public static void accept(ServerPlayer player, int particlesOrdinal, boolean reducedMotion) {
        long now = player.m_9236_().m_46467_();
        Prefs prev = PREFS.get(player.m_20148_());
        // A first update (no entry, or the MIN_VALUE sentinel) is never throttled. If game time
        // went backwards, the update is accepted rather than refused. With the last update at
        // 1000, updates at 1001 to 1019 are dropped and 1020 is accepted.
        if (prev != null && prev.receivedAtTick() != Long.MIN_VALUE && now >= prev.receivedAtTick()
                && now - prev.receivedAtTick() < MIN_UPDATE_INTERVAL_TICKS) return;
        var modes = EIClientConfig.ParticlesMode.values();
        // The ordinal comes from the player; any value outside 0 to length-1, negatives included,
        // becomes ALL instead of throwing.
        EIClientConfig.ParticlesMode mode =
                particlesOrdinal >= 0 && particlesOrdinal < modes.length
                        ? modes[particlesOrdinal] : EIClientConfig.ParticlesMode.ALL;
        // Only accepted updates move receivedAtTick, so a refused update does not extend the
        // throttle window.
        PREFS.put(player.m_20148_(), new Prefs(mode, reducedMotion, now));
    }

    /** Never null: the player's overrides or {@link #DEFAULT}. */
    public static Prefs of(UUID playerId) {
        return PREFS.getOrDefault(playerId, DEFAULT);
    }

    /** Removes a player's preferences when they log out. */
    public static void onLogout(UUID playerId) {
        PREFS.remove(playerId);
    }

    private PresentationPrefs() {
    }
}
