/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.network.protocol.Packet, a vanilla packet: written to bytes and handled by a listener. */
package net.minecraft.network.protocol;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    /** write */
    void m_5779_(FriendlyByteBuf buf);

    /** handle */
    void m_5797_(T listener);
}
