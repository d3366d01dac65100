/*
 * Wires the mod into Forge when it is constructed: it registers the server and client configs,
 * particle types and packets, then adds listeners on the mod bus for setup and config reloads and
 * on the game bus for reloads, server lifecycle, data-pack sync and commands. The aura catalog is
 * built when a server is about to start and rebuilt after /reload or a server-config change. Every
 * catalog change is pushed to all clients. When the server stops, every static aura, performer and
 * compat table is emptied so that nothing carries over into the next world.
 */
package com.telvovel.effectiveinstruments;

import com.telvovel.effectiveinstruments.aura.AuraManager;
import com.telvovel.effectiveinstruments.aura.AuraRegistry;
import com.telvovel.effectiveinstruments.aura.DuetDirector;
import com.telvovel.effectiveinstruments.aura.EffectLedger;
import com.telvovel.effectiveinstruments.aura.PerformanceStatusTracker;
import com.telvovel.effectiveinstruments.command.EICommands;
import com.telvovel.effectiveinstruments.compat.immersivemelodies.ImmersiveMelodiesAuraHandler;
import com.telvovel.effectiveinstruments.compat.immersivemelodies.ImmersiveMelodiesCompat;
import com.telvovel.effectiveinstruments.compat.irons_spellbooks.IronsSpellbooksCompat;
import com.telvovel.effectiveinstruments.compat.touhou_little_maid.TouhouMaidCompat;
import com.telvovel.effectiveinstruments.config.EIClientConfig;
import com.telvovel.effectiveinstruments.config.EIServerConfig;
import com.telvovel.effectiveinstruments.data.AuraDataReloadListener;
import com.telvovel.effectiveinstruments.data.WorldMappingOverrides;
import com.telvovel.effectiveinstruments.durability.InstrumentDurability;
import com.telvovel.effectiveinstruments.event.StationaryInstrumentNoteService;
import com.telvovel.effectiveinstruments.network.EIPacketHandler;
import com.telvovel.effectiveinstruments.network.packet.SyncAuraCatalogS2CPacket;
import com.telvovel.effectiveinstruments.network.packet.SyncInstrumentDataS2CPacket;
import com.telvovel.effectiveinstruments.particle.EIParticleTypes;
import com.telvovel.effectiveinstruments.performer.ai.CompanionSettings;
import com.telvovel.effectiveinstruments.performer.ai.GoalInstaller;
import com.telvovel.effectiveinstruments.performer.ai.PerformanceAdmission;
import com.telvovel.effectiveinstruments.spell.PerformanceSpellScheduler;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's entry point: Forge constructs it and it joins the mod's parts to the loader's buses. */
@Mod("effectiveinstruments")
public class EffectiveInstrumentsMod {

    /**
     * Shared by the whole mod; other classes log through it, as AuraJsonLoader does when a README
     * cannot be written.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("Effective Instruments");

    public EffectiveInstrumentsMod() {
        // The mod bus carries loading events such as setup and config reloads; the game events
        // further down go on MinecraftForge.EVENT_BUS instead.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The server spec is later compared by identity in onConfigReloading, so this registration
        // and that check must use the same SPEC object.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, EIServerConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, EIClientConfig.SPEC);
        // A deferred register must be bound to the mod bus during construction, before registries
        // are frozen.
        EIParticleTypes.PARTICLE_TYPES.register(modBus);
        EIPacketHandler.register();
        modBus.addListener(EffectiveInstrumentsMod::onCommonSetup);
        // Fires for both configs; the handler filters out the client one.
        modBus.addListener(EffectiveInstrumentsMod::onConfigReloading);

        // These compat and service hooks are installed once, at construction, before any server
        // exists.
        StationaryInstrumentNoteService.register();
        TouhouMaidCompat.init();
        IronsSpellbooksCompat.init();
        // Game events (reload listeners, server lifecycle, commands, data-pack sync) come from
        // this bus, not from the mod bus.
        IEventBus forgeBus = MinecraftForge.EVENT_BUS;
        forgeBus.addListener(EffectiveInstrumentsMod::onAddReloadListeners);
        forgeBus.addListener(EffectiveInstrumentsMod::onServerAboutToStart);
        forgeBus.addListener(EffectiveInstrumentsMod::onDatapackSync);
        forgeBus.addListener(EffectiveInstrumentsMod::onRegisterCommands);
        forgeBus.addListener(EffectiveInstrumentsMod::onServerStopping);
        forgeBus.addListener(EffectiveInstrumentsMod::onServerStopped);

        // Every new revision reaches the clients, so they never keep a stale catalog or durability table.
        AuraRegistry.addListener(change -> {
            // Both the aura catalog and the instrument data are resent on every registry change,
            // even if only one of them moved, so the two client tables stay at the same revision.
            EIPacketHandler.sendToAll(SyncAuraCatalogS2CPacket.fromServer());
            EIPacketHandler.sendToAll(SyncInstrumentDataS2CPacket.fromServer());
        });
    }

    private static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the body on the main thread after the parallel setup dispatch, when
        // every mod has been constructed.
        event.enqueueWork(() -> {
            ImmersiveMelodiesCompat.recordHookVerdict();
            // After every mod was constructed: the provider counts only hooks applied to loaded classes.
            IronsSpellbooksCompat.commonSetup();
        });
    }

    private static void onConfigReloading(ModConfigEvent.Reloading event) {
        // Only a reload of the server spec matters here; a client config reload returns at once.
        if (event.getConfig().getSpec() != EIServerConfig.SPEC) return;
        // Null when no server is running; nothing is rebuilt in that case.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // The reload arrives on the config watcher's thread; the rebuild belongs on the server thread.
        if (server != null) server.execute(() -> {
            // Before the catalog has loaded for the first time there is nothing derived to
            // refresh.
            if (AuraRegistry.isLoaded()) AuraRegistry.refreshConfigDerived();
        });
    }

    private static void onAddReloadListeners(AddReloadListenerEvent event) {
        // A new listener instance is added for each reload event.
        event.addListener(new AuraDataReloadListener());
    }

    private static void onServerAboutToStart(ServerAboutToStartEvent event) {
        // The world's mapping overrides are loaded first, then the aura catalog is built.
        WorldMappingOverrides.load(event.getServer());
        AuraRegistry.load();
    }

    /** Posted with no player after {@code /reload}: the data-pack listener asked for a rebuild. */
    private static void onDatapackSync(OnDatapackSyncEvent event) {
        // Both conditions must hold: a sync addressed to one joining player carries a player and
        // never rebuilds, and the pending flag is consumed, so one /reload yields at most one
        // rebuild.
        if (event.getPlayer() == null && AuraDataReloadListener.consumePendingRebuild()) AuraRegistry.reload();
    }

    private static void onRegisterCommands(RegisterCommandsEvent event) {
        // Commands are re-registered each time the dispatcher is rebuilt, which this event
        // signals.
        EICommands.register(event.getDispatcher());
    }

    private static void onServerStopping(ServerStoppingEvent event) {
        // Runs while the world still exists, before the stopped event clears everything else.
        PerformanceSpellScheduler.onServerStopping();
    }

    /** A second world in the same JVM starts clean. */
    private static void onServerStopped(ServerStoppedEvent event) {
        // Runtime tables (performers, duets, ledger, AI goals) are emptied first; the catalog and
        // the world overrides follow, and the mapped-instrument set is published as empty last.
        AuraManager.clear();
        ImmersiveMelodiesAuraHandler.clear();
        PerformanceStatusTracker.clear();
        DuetDirector.clear();
        EffectLedger.clear();
        GoalInstaller.clear();
        PerformanceAdmission.clear();
        CompanionSettings.clearTransient();
        IronsSpellbooksCompat.onServerStopped();
        AuraRegistry.clearForServerStop();
        WorldMappingOverrides.unload();
        // An empty set leaves no instrument marked as mapped after the world is gone.
        InstrumentDurability.publishMappedInstruments(java.util.Set.of());
    }
}
