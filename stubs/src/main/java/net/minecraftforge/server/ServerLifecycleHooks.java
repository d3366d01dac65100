/* Stand-in for Forge 47 (not Forge): net.minecraftforge.server.ServerLifecycleHooks, the current server and the lifecycle events.
 * The host's server calls handleServerAboutToStart/Starting/Started/Stopping/Stopped in that order (after its first data-pack load,
 * which posts AddReloadListenerEvent and builds Commands, i.e. RegisterCommandsEvent). SERVER configs load from
 * {@code <world>/serverconfig/} just before ServerAboutToStartEvent and unload after ServerStoppedEvent. */
package net.minecraftforge.server;

import java.nio.file.Path;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;

public class ServerLifecycleHooks {
    @Nullable
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    @Nullable
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    public static Path getServerConfigPath(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78182_).resolve("serverconfig");
    }

    public static boolean handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
        // Forge also applies its biome and structure modifiers at this step; nothing of that runs
        // here.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, getServerConfigPath(server));
        return !MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
    }

    public static boolean handleServerStarting(MinecraftServer server) {
        return !MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
    }

    public static void handleServerStarted(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    public static void handleServerStopping(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    public static void handleServerStopped(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ConfigTracker.INSTANCE.unloadConfigs(ModConfig.Type.SERVER);
        currentServer = null;
    }
}
