package com.telvovel.effectiveinstruments.compat.immersivemelodies;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Entry point for Immersive Melodies free-play notes (playing outside a song).
 *
 * <p>Free-play notes arrive through Immersive Melodies' {@code network/c2s/NoteBroadcastRequest}; each one
 * is forwarded to {@link ImmersiveMelodiesAuraHandler} on the server thread.
 *
 * <p>Deliberately touches no Immersive Melodies APIs: it is invoked only from {@link
 * com.telvovel.effectiveinstruments.compat.immersivemelodies.mixin.NoteBroadcastRequestMixin}, which is a
 * {@code @Pseudo} mixin so the class reference is never resolved when Immersive Melodies is absent.
 */
public final class ImmersiveMelodiesFreePlay {
    /**
     * Volatile so a status written on one thread is visible when read on another. Until a mark
     * method runs, the status reads as not installed.
     */
    private static volatile boolean hookApplied = false;
    private static volatile String hookDetail = "Immersive Melodies not installed";

    /** Records that the NoteBroadcastRequest hook is active. */
    public static void markHookApplied() {
        hookApplied = true;
        hookDetail = "server NoteBroadcastRequest hook active";
    }

    /** Records that the hook is not active, with the reason. */
    public static void markHookUnavailable(String detail) {
        hookApplied = false;
        hookDetail = detail;
    }

    public static boolean hookApplied() {
        return hookApplied;
    }

    public static String hookDetail() {
        return hookDetail;
    }

    /**
     * Called by the mixin at {@code NoteBroadcastRequest.handle} HEAD for every serverbound free-play
     * note packet. Only server players are handled; the note is only observed, never cancelled.
     */
    public static void onNoteBroadcast(Player player) {
        // Notes from anything other than a server player are ignored.
        if (!(player instanceof ServerPlayer sp)) {
            return;
        }
        // Aura application runs on the server thread, so a note handled on another thread is deferred
        // to it — unless we are already on it.
        MinecraftServer server = sp.m_20194_();
        // A player with no server drops the note. No deferral is attempted.
        if (server == null) {
            return;
        }
        if (server.m_18695_()) {
            ImmersiveMelodiesAuraHandler.onVerifiedFreePlayNote(sp);
        } else {
            // The deferred task captures sp. The aura is applied later, after Immersive Melodies'
            // own handling of this packet has run.
            server.execute(() -> ImmersiveMelodiesAuraHandler.onVerifiedFreePlayNote(sp));
        }
    }

    private ImmersiveMelodiesFreePlay() {
    }
}
