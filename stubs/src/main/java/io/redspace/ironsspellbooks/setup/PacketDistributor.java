/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.setup.PacketDistributor, Iron's own packets to one client (kept per player for the host to read). */
package io.redspace.ironsspellbooks.setup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private static final Map<UUID, List<Object>> SENT = new HashMap<>();

    public static synchronized <MSG> void sendToPlayer(ServerPlayer player, MSG message) {
        // Only queued for drain under the player's UUID; unlike a real send, nothing reaches the
        // client.
        SENT.computeIfAbsent(player.m_20148_(), k -> new ArrayList<>()).add(message);
    }

    /** Host: the packets this player's client got since the last drain. */
    public static synchronized List<Object> drain(UUID player) {
        List<Object> out = SENT.remove(player);
        return out == null ? List.of() : out;
    }

    private PacketDistributor() {
    }
}
