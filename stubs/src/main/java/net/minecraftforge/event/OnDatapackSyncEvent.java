/* Stand-in for Forge 47 (not Forge): net.minecraftforge.event.OnDatapackSyncEvent (a player joined, or player == null after /reload for everyone). */
package net.minecraftforge.event;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.eventbus.api.Event;

public class OnDatapackSyncEvent extends Event {
    @Nullable
    private final ServerPlayer player;

    /**
     * The player list is ignored here, while Forge keeps it behind getPlayerList.
     */
    public OnDatapackSyncEvent(PlayerList playerList, @Nullable ServerPlayer player) {
        this.player = player;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }
}
