/*
 * Creates the mod's SimpleChannel and registers its packet types with fixed numeric ids. It also
 * offers three send helpers: to one player, to the server, and to every connected player.
 * register() must run before any packet is sent or received, and it is guarded so that a second
 * call does nothing. Client-to-server packets are registered first, then the server-to-client
 * ones.
 */
package com.telvovel.effectiveinstruments.network;

import com.telvovel.effectiveinstruments.network.packet.ClientPresentationC2SPacket;
import com.telvovel.effectiveinstruments.network.packet.DuetCueS2CPacket;
import com.telvovel.effectiveinstruments.network.packet.PerformanceStatusS2CPacket;
import com.telvovel.effectiveinstruments.network.packet.SelectAuraC2SPacket;
import com.telvovel.effectiveinstruments.network.packet.SpellStatusS2CPacket;
import com.telvovel.effectiveinstruments.network.packet.SyncAuraCatalogS2CPacket;
import com.telvovel.effectiveinstruments.network.packet.SyncAuraSelectionS2CPacket;
import com.telvovel.effectiveinstruments.network.packet.SyncInstrumentDataS2CPacket;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's one network channel, {@code effectiveinstruments:main}. Both sides must run the same
 * protocol version, because the overlay, HUD and particles on the client and the logic on the
 * server belong together.
 */
public final class EIPacketHandler {
    /**
     * The same string is what this side offers and what it accepts from the other side, so any
     * peer with a different value is refused.
     */
    private static final String PROTOCOL = "1";

    /**
     * The supplier gives the local version. The two predicates accept the remote side only when
     * its version equals PROTOCOL exactly.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("effectiveinstruments", "main"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    /**
     * Guarded by the synchronized register(), so concurrent calls cannot register twice.
     */
    private static boolean registered;

    /**
     * Registers the eight packets. The ids follow this fixed order on both sides, and each packet
     * names its direction so one arriving from the wrong side is rejected. Every handler enqueues
     * its own work and marks itself handled.
     */
    public static synchronized void register() {
        if (registered) return;
        // Set before registering, so even a call that fails partway is not repeated.
        registered = true;
        // Ids follow call order: ClientPresentation is 0, SelectAura 1, DuetCue 2, and so on up to
        // SyncInstrumentData at 7. Inserting or reordering a call shifts every later id.
        int id = 0;
        CHANNEL.registerMessage(id++, ClientPresentationC2SPacket.class, ClientPresentationC2SPacket::encode,
                ClientPresentationC2SPacket::decode, ClientPresentationC2SPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, SelectAuraC2SPacket.class, SelectAuraC2SPacket::encode,
                SelectAuraC2SPacket::decode, SelectAuraC2SPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, DuetCueS2CPacket.class, DuetCueS2CPacket::encode,
                DuetCueS2CPacket::decode, DuetCueS2CPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, PerformanceStatusS2CPacket.class, PerformanceStatusS2CPacket::encode,
                PerformanceStatusS2CPacket::decode, PerformanceStatusS2CPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SpellStatusS2CPacket.class, SpellStatusS2CPacket::encode,
                SpellStatusS2CPacket::decode, SpellStatusS2CPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SyncAuraCatalogS2CPacket.class, SyncAuraCatalogS2CPacket::encode,
                SyncAuraCatalogS2CPacket::decode, SyncAuraCatalogS2CPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SyncAuraSelectionS2CPacket.class, SyncAuraSelectionS2CPacket::encode,
                SyncAuraSelectionS2CPacket::decode, SyncAuraSelectionS2CPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // The last registration uses id without incrementing it, so a packet added after it must
        // first advance id or it would reuse 7.
        CHANNEL.registerMessage(id, SyncInstrumentDataS2CPacket.class, SyncInstrumentDataS2CPacket::encode,
                SyncInstrumentDataS2CPacket::decode, SyncInstrumentDataS2CPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static <MSG> void sendToPlayer(MSG msg, ServerPlayer player) {
        // The supplier is read when the packet is sent, and it targets this one player only.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    public static <MSG> void sendToServer(MSG msg) {
        CHANNEL.sendToServer(msg);
    }

    /** To every connected player, e.g. the catalog and instrument data after a registry rebuild. */
    public static <MSG> void sendToAll(MSG msg) {
        // The no-argument ALL target reaches every player on the server in one call.
        CHANNEL.send(PacketDistributor.ALL.noArg(), msg);
    }

    private EIPacketHandler() {}
}
