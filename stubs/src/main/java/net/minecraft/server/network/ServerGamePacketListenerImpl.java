/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.server.network.ServerGamePacketListenerImpl, a player's connection reduced to where its outgoing packets go. */
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final List<Packet<?>> sent = new ArrayList<>();
    private Consumer<Packet<?>> sink = sent::add;

    /**
     * The player is ignored and no Connection is taken, unlike Minecraft's constructor (server,
     * connection, player).
     */
    public ServerGamePacketListenerImpl(ServerPlayer player) {
    }

    /** send(packet): hands the packet to this connection's receiver (the local client, or a list kept for the host). */
    public void m_9829_(Packet<?> packet) {
        sink.accept(packet);
    }

    /** Host-only: where this player's packets go from now on (e.g. the local client). */
    public void setReceiver(Consumer<Packet<?>> receiver) {
        this.sink = receiver;
    }
}
