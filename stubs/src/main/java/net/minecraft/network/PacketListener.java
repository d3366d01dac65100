/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.network.PacketListener, the side that handles packets. */
package net.minecraft.network;

/**
 * Declares no methods here, unlike Minecraft, where listeners must implement onDisconnect and
 * isAcceptingMessages.
 */
public interface PacketListener {
}
