/* Stand-in for Forge 47 (no Forge counterpart): the console host's mark of which connected player is the local client (the player
 * whose client classes run in this JVM), and the tally of messages that went to the other, remote players. */
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class LocalClient {
    @Nullable
    private static volatile UUID localPlayer;
    private static final Map<UUID, Map<String, Integer>> REMOTE = new LinkedHashMap<>();

    private LocalClient() {
    }

    /** Host: the player (by UUID) whose S2C messages reach the client handlers and who sends C2S messages; null when none. */
    public static void set(@Nullable UUID player) {
        localPlayer = player;
    }

    @Nullable
    public static UUID get() {
        return localPlayer;
    }

    public static boolean is(ServerPlayer player) {
        UUID local = localPlayer;
        return local != null && local.equals(player.m_20148_());
    }

    /** The local client's player on the current server, or null. */
    @Nullable
    public static ServerPlayer serverPlayer() {
        UUID local = localPlayer;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return local == null || server == null ? null : server.m_6846_().m_11259_(local);
    }

    /** Host (SimpleChannel): one message went to a remote player. */
    public static synchronized void recordRemote(ServerPlayer player, Object message) {
        REMOTE.computeIfAbsent(player.m_20148_(), k -> new LinkedHashMap<>())
                .merge(message.getClass().getSimpleName(), 1, Integer::sum);
    }

    /** Host: message counts by simple class name that went to a remote player (encoded and decoded, not handled). */
    public static synchronized Map<String, Integer> remoteCounts(UUID player) {
        return new LinkedHashMap<>(REMOTE.getOrDefault(player, Map.of()));
    }
}
