/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.network.protocol.game.ClientGamePacketListener, only the packets a stand-in sends to the client. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    /** handleSoundEvent (host-only, plain name) */
    void handleSoundEvent(ClientboundSoundPacket packet);

    /** handleParticleEvent (host-only, plain name) */
    void handleParticleEvent(ClientboundLevelParticlesPacket packet);
}
