/* Stand-in for Forge 47 (not the loader): net.minecraftforge.client.event.ClientPlayerNetworkEvent, only the members this mod and the host use. */
package net.minecraftforge.client.event;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /**
     * This stub drops the player, while Forge's event keeps it for later reads.
     */
    protected ClientPlayerNetworkEvent(@Nullable Player player) {
    }

    /** The client has joined a server. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(Player player) {
            super(player);
        }
    }

    /** The client is leaving its server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(@Nullable Player player) {
            super(player);
        }
    }
}
