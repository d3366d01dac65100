/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.server.players.PlayerList, only the members this mod, the stand-ins and the console host call. */
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Host-only (placeNewPlayer without a network connection): the player logs in to its level. */
    public void placeNewPlayer(ServerPlayer player) {
        server.m_129927_().m_11010_(player.m_36316_());
        players.add(player);
        player.m_284548_().addPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** remove(player): logs the player out (PlayerLoggedOutEvent) and takes it out of its level. */
    public void m_11286_(ServerPlayer player) {
        // Nothing is saved and no player-info removal is sent to the other players, whereas
        // Minecraft's remove saves the player's data and tells the other clients.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** getPlayer(uuid) */
    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) {
            if (p.m_20148_().equals(id)) return p;
        }
        return null;
    }

    /** getPlayerByName(name) */
    @Nullable
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) {
            if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    /** Host-only: the operator level of a profile, 0 for none. */
    public int opLevel(GameProfile profile) {
        return ops.getOrDefault(profile.getId(), 0);
    }

    /** Host-only: makes a profile an operator at {@code level} (0 removes it). */
    public void setOpLevel(GameProfile profile, int level) {
        if (level <= 0) ops.remove(profile.getId());
        else ops.put(profile.getId(), level);
    }
}
