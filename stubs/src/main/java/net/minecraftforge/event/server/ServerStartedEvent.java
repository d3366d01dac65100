/* Stand-in for Forge 47 (not Forge): net.minecraftforge.event.server.ServerStartedEvent, posted by ServerLifecycleHooks. */
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
