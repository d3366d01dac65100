/* Stand-in for Forge 47 (not Forge): net.minecraftforge.event.server.ServerStoppingEvent, posted by ServerLifecycleHooks. */
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
