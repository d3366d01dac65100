/* Stand-in for Forge 47 (not Forge): net.minecraftforge.event.server.ServerAboutToStartEvent, posted by ServerLifecycleHooks. */
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerAboutToStartEvent extends ServerLifecycleEvent {
    public ServerAboutToStartEvent(MinecraftServer server) {
        super(server);
    }
}
