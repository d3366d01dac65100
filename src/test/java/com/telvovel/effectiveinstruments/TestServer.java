package com.telvovel.effectiveinstruments;

import com.cstav.genshinstrument.GInstrumentMod;
import com.electronwill.nightconfig.core.CommentedConfig;
import com.telvovel.effectiveinstruments.config.EIServerConfig;
import com.telvovel.effectiveinstruments.data.AuraDataReloadListener;
import com.telvovel.effectiveinstruments.event.InstrumentStateHandler;
import com.telvovel.effectiveinstruments.event.StationaryInstrumentNoteService;
import com.telvovel.effectiveinstruments.network.EIPacketHandler;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/** The boot, server, players and mobs the in-JVM server tests share. */
public final class TestServer {

    private TestServer() {}

    /**
     * Minecraft's bootstrap in game folder {@code run}, Genshin Instruments' items, the in-memory server config, the
     * shipped data pack read through AuraDataReloadListener (AuraRegistry.reload() is left to the test), the network
     * channel and the server handlers performances run through.
     */
    public static void boot(Path run) {
        Bootstrap.m_135870_();
        FMLPaths.setGameDir(run);
        registerItems(GInstrumentMod.itemsById());
        EIServerConfig.SPEC.acceptConfig(CommentedConfig.inMemory());
        PreparableReloadListener.reloadNow(MultiPackResourceManager.fromClasspath(PackType.SERVER_DATA, List.of()),
                List.of(new AuraDataReloadListener()));
        EIPacketHandler.register();
        MinecraftForge.EVENT_BUS.register(InstrumentStateHandler.class);
        MinecraftForge.EVENT_BUS.register(StationaryInstrumentNoteService.Listener.class);
    }

    /** Registers a stand-in mod's items that are not registered yet. */
    public static void registerItems(Map<ResourceLocation, Item> items) {
        items.forEach((id, item) -> {
            if (!ForgeRegistries.ITEMS.containsKey(id)) ForgeRegistries.ITEMS.register(id, item);
        });
    }

    /** Registers Genshin Instruments' placeable instrument blocks. */
    public static void registerInstrumentBlocks() {
        GInstrumentMod.blocksById().forEach((id, block) ->
                ((MappedRegistry<Block>) BuiltInRegistries.f_256975_).register(id, block));
    }

    /** A server on {@code world}, about to start as Forge announces it. */
    public static MinecraftServer start(Path world) {
        MinecraftServer server = new MinecraftServer(world);
        ServerLifecycleHooks.handleServerAboutToStart(server);
        return server;
    }

    /** A plain player logged in at {@code x} on the overworld's ground. */
    public static ServerPlayer player(MinecraftServer server, String name, double x) {
        ServerPlayer player = server.addPlayer(name, 0);
        player.m_6034_(x, server.m_129783_().groundLevel(), 0.5);
        return player;
    }

    /** A new mob at {@code x} on the ground of {@code level}, not yet added to it. */
    public static <T extends LivingEntity> T mob(EntityType<T> type, ServerLevel level, double x) {
        T mob = type.m_20615_(level);
        mob.m_6034_(x, level.groundLevel(), 0.5);
        return mob;
    }

    /** A stack of the registered item {@code id}. */
    public static ItemStack stack(ResourceLocation id) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(id));
    }

    /** The mod files installed now. */
    public static List<ModFileInfo> installedMods() {
        return LoadingModList.get() == null ? List.of() : LoadingModList.get().getModFiles();
    }

    /** Mod {@code id} installed from where {@code inside}'s class files were built. */
    public static ModFileInfo modFile(Class<?> inside, String id, String version) throws URISyntaxException {
        Path built = Path.of(inside.getProtectionDomain().getCodeSource().getLocation().toURI());
        return new ModFileInfo(built, id, version);
    }
}
