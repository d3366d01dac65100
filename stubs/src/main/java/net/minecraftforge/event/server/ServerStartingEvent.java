/* Stand-in for Forge 47 (not Forge): net.minecraftforge.event.server.ServerStartingEvent, posted by ServerLifecycleHooks. */
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
