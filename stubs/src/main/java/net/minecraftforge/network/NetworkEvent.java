/* Stand-in for Forge 47 (not Forge): net.minecraftforge.network.NetworkEvent and its Context, handed to each message handler. */
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    private NetworkEvent() {
    }

    public static class Context {
        @Nullable
        private final ServerPlayer sender;

        /** Host (SimpleChannel): the sender is the sending player for PLAY_TO_SERVER, else null. */
        public Context(NetworkDirection direction, @Nullable ServerPlayer sender) {
            this.sender = sender;
        }

        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        /**
         * The flag is ignored in this stub, while Forge stores it so that the network layer can
         * tell whether the handler dealt with the packet.
         */
        public void setPacketHandled(boolean packetHandled) {
        }

        /**
         * Runs the work on the receiving side's main thread. The host has one thread and delivers packets on it, so this runs
         * the work at once, as Forge does when already on that thread.
         */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            runnable.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
