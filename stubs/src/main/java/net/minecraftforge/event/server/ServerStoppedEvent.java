/* Stand-in for Forge 47 (not Forge): net.minecraftforge.event.server.ServerStoppedEvent, posted by ServerLifecycleHooks. */
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}
