/*
 * Plays a held windsong lyre on an in-process test server and checks what the resulting aura does
 * to nearby mobs, to IronsFieldRegistry, to PerformanceSpellCastEvent listeners and to the
 * /effectiveinstruments console output. Setup happens in two layers: boot runs once per class and
 * starts the shared server machinery, while start builds a fresh world and player for each test.
 * The tests must run in @Order because the static state in SpellProviders, LoadingModList and the
 * hook plugin's system properties outlives each test. Test 1 sees Iron's Spellbooks absent, and
 * installIrons adds it for every later test. restore puts that shared JVM state back afterwards.
 */
package com.telvovel.effectiveinstruments.compat.irons_spellbooks;

import com.cstav.genshinstrument.item.InstrumentItem;
import com.telvovel.effectiveinstruments.TestServer;
import com.telvovel.effectiveinstruments.api.event.PerformanceSpellCastEvent;
import com.telvovel.effectiveinstruments.aura.AuraManager;
import com.telvovel.effectiveinstruments.aura.AuraRegistry;
import com.telvovel.effectiveinstruments.aura.EffectLedger;
import com.telvovel.effectiveinstruments.command.EICommands;
import com.telvovel.effectiveinstruments.compat.irons_spellbooks.mixin.IronsHookPlugin;
import com.telvovel.effectiveinstruments.performer.EITags;
import com.telvovel.effectiveinstruments.performer.OwnerResolver;
import com.telvovel.effectiveinstruments.spell.CatalogResolver;
import com.telvovel.effectiveinstruments.spell.PerformanceSpellScheduler;
import com.telvovel.effectiveinstruments.spell.SpellProviders;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.entity.mobs.SummonedZombie;
import io.redspace.ironsspellbooks.registries.EntityRegistry;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Spell auras through the Iron's stand-in, as the server runs them: Genshin lyre notes into AuraManager, the
 * scheduler, IronsSpellProvider and the executor, the native spells and their fields. Iron's is absent first, then
 * installed with the verdict the real IronsHookPlugin reaches on the stand-in's class files. The hook mixins are
 * not applied in this JVM (SpellAuraConsoleTest runs a wave with them applied), so what is checked here holds without
 * them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IronsSpellAuraTest {

    /**
     * The held item for the bard, the villager and the summon; every test that plays or performs
     * uses this id.
     */
    static final ResourceLocation LYRE = new ResourceLocation("genshinstrument", "windsong_lyre");
    /**
     * Package prefix that is joined to each HOOKS key to form the full mixin class name handed to
     * IronsHookPlugin.
     */
    static final String MIXINS = "com.telvovel.effectiveinstruments.compat.irons_spellbooks.mixin.";
    /** Each hook mixin and one class it targets. */
    static final Map<String, String> HOOKS = Map.ofEntries(
            Map.entry("AoeEntityMixin", "io.redspace.ironsspellbooks.entity.spells.AoeEntity"),
            Map.entry("HealingAoeMixin", "io.redspace.ironsspellbooks.entity.spells.HealingAoe"),
            Map.entry("EarthquakeAoeMixin", "io.redspace.ironsspellbooks.entity.spells.EarthquakeAoe"),
            Map.entry("PoisonSplashMixin", "io.redspace.ironsspellbooks.entity.spells.poison_cloud.PoisonSplash"),
            Map.entry("PoisonCloudMixin", "io.redspace.ironsspellbooks.entity.spells.poison_cloud.PoisonCloud"),
            Map.entry("FrostwaveSpellMixin", "io.redspace.ironsspellbooks.spells.ice.FrostwaveSpell"),
            Map.entry("HeatSurgeSpellMixin", "io.redspace.ironsspellbooks.spells.fire.HeatSurgeSpell"),
            Map.entry("ShockwaveSpellMixin", "io.redspace.ironsspellbooks.spells.lightning.ShockwaveSpell"),
            Map.entry("FortifySpellMixin", "io.redspace.ironsspellbooks.spells.holy.FortifySpell"),
            Map.entry("CleanseSpellMixin", "io.redspace.ironsspellbooks.spells.holy.CleanseSpell"),
            Map.entry("MagicManagerMixin", "io.redspace.ironsspellbooks.capabilities.magic.MagicManager"),
            Map.entry("CameraShakeManagerMixin", "io.redspace.ironsspellbooks.api.util.CameraShakeManager"),
            Map.entry("FieldTickPresentationMixin", "io.redspace.ironsspellbooks.entity.spells.EarthquakeAoe"));

    /**
     * Static so the static boot method can use it; one run directory serves the whole class.
     */
    @TempDir
    static Path run;
    /**
     * Per test, so each test starts its server on a new world.
     */
    @TempDir
    Path world;

    /**
     * The mod list before Iron's is added: installIrons copies it, and restore reinstalls it.
     */
    static List<ModFileInfo> modsBefore;
    /**
     * Static because the listener lambda registered in static boot reads it; stop resets it after
     * every test.
     */
    static boolean cancelNpcCasts;
    /**
     * Counts every PerformanceSpellCastEvent posted since boot and is never reset, so a test
     * compares it against a snapshot it took earlier.
     */
    static int npcCastEvents;

    MinecraftServer server;
    ServerLevel overworld;
    ServerPlayer bard;

    @BeforeAll
    static void boot() {
        TestServer.boot(run);
        TestServer.registerInstrumentBlocks();
        // Binds EITags.FORCE_PERFORMER to the villager type; test 4 relies on a lyre-holding
        // villager trying to cast.
        EntityType.bindTags(Map.of(EITags.FORCE_PERFORMER, List.of(EntityType.VILLAGER)));
        // The false argument means this listener does not receive events that another listener has
        // already cancelled. Every event it does see is counted, and it is cancelled only while
        // cancelNpcCasts is set.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PerformanceSpellCastEvent.class, e -> {
            npcCastEvents++;
            if (cancelNpcCasts) e.setCanceled(true);
        });
        modsBefore = TestServer.installedMods();
        // Installs the unchanged list, so Iron's reads as not installed until installIrons runs.
        LoadingModList.install(modsBefore);
        // Starts with no provider, which test 1 needs to see the legacy catalog.
        SpellProviders.resetForTests();
    }

    @AfterAll
    static void restore() {
        // Other test classes share this JVM: they expect no provider and the legacy catalog.
        SpellProviders.resetForTests();
        // The hook plugin writes its verdict into these properties, and test 2 reads them; left
        // set, they would reach later classes in this JVM.
        System.clearProperty(IronsHookPlugin.PROP_DECISION);
        System.clearProperty(IronsHookPlugin.PROP_APPLIED);
        System.clearProperty(IronsHookPlugin.PROP_PRESENTATION);
        LoadingModList.install(modsBefore);
        // Takes the Iron's event handler class off the global bus, so other test classes do not
        // receive its handlers.
        MinecraftForge.EVENT_BUS.unregister(IronsSpellbooksEventHandler.class);
    }

    @BeforeEach
    void start() {
        // The registry reload is asserted before the server starts, so a broken catalog fails the
        // test at once.
        assertTrue(AuraRegistry.reload().success());
        server = TestServer.start(world);
        overworld = server.m_129880_(Level.f_46428_);
        bard = server.addPlayer("Bard", 0);
        // play and the helper methods all use MAIN_HAND, so the lyre must sit there.
        bard.m_21008_(InteractionHand.MAIN_HAND, TestServer.stack(LYRE));
    }

    @AfterEach
    void stop() {
        // The scheduler, aura manager, ledger and compat layer hold static state that outlives the
        // server, so each is cleared before the next test's world starts.
        PerformanceSpellScheduler.onServerStopping();
        AuraManager.clear();
        EffectLedger.clear();
        IronsSpellbooksCompat.onServerStopped();
        // Reset here as well, so a failing test 4 cannot leave NPC casts cancelled for later
        // tests.
        cancelNpcCasts = false;
    }

    void ticks(int n) {
        // Ticks run synchronously on the test thread, so every assertion after this sees their
        // full result.
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /** Plays the held lyre for {@code ticks} ticks, a note every two. */
    void play(int ticks) {
        // The screen opens before any note is played. A note then plays every second tick:
        // play(60) gives 30 notes over 60 ticks, and an odd count loses its last tick (play(11)
        // gives 5 notes over 10 ticks).
        InstrumentItem.openScreen(bard, InteractionHand.MAIN_HAND);
        for (int i = 0; i < ticks / 2; i++) {
            InstrumentItem.playNote(bard, InteractionHand.MAIN_HAND);
            ticks(2);
        }
    }

    <T extends LivingEntity> T spawn(EntityType<T> type, double x, float health) {
        // The mob is built at x, added to the level, and then given health through m_21153_.
        T e = TestServer.mob(type, overworld, x);
        overworld.m_7967_(e);
        e.m_21153_(health);
        return e;
    }

    String command(String line) {
        List<String> out = new ArrayList<>();
        // The console source appends each message's text to out, and the lines are joined with
        // newlines.
        command(CommandSourceStack.console(server, m -> out.add(m.getString())), line);
        return String.join("\n", out);
    }

    static void command(CommandSourceStack source, String line) {
        // Each call builds a new dispatcher and registers EICommands on it.
        Commands commands = new Commands(Commands.CommandSelection.ALL);
        EICommands.register(commands.m_82094_());
        commands.performPrefixedCommand(source, line);
    }

    /** Iron's joins the mod list; Mixin asks the hook plugin about every mixin and records each applied one; then the mod's setup runs. */
    static void installIrons() throws Exception {
        // Returns early once the provider is available, so tests 3 to 5 may call this whether or
        // not an earlier test already installed Iron's.
        if (SpellProviders.status().available()) return;
        List<ModFileInfo> mods = new ArrayList<>(modsBefore);
        // This version string is the one test 2 expects back in the decision property.
        mods.add(TestServer.modFile(SpellRegistry.class, "irons_spellbooks", "1.20.1-3.16.3"));
        LoadingModList.install(mods);
        IronsHookPlugin plugin = new IronsHookPlugin();
        for (Map.Entry<String, String> hook : HOOKS.entrySet()) {
            // The plugin must approve every hook mixin against its target class; a refusal fails
            // with that mixin's name.
            assertTrue(plugin.shouldApplyMixin(hook.getValue(), MIXINS + hook.getKey()), hook.getKey());
            // Records each mixin as applied. The class-node and mixin-info arguments are null
            // because no real Mixin run takes place here.
            plugin.postApply(hook.getValue(), null, MIXINS + hook.getKey(), null);
        }
        // Setup runs with Iron's now on the mod list, and the registry is then reloaded so presets
        // resolve against the available provider.
        IronsSpellbooksCompat.init();
        IronsSpellbooksCompat.commonSetup();
        assertTrue(AuraRegistry.reload().success());
    }

    @Test
    @Order(1)
    void withIronsAbsentTheCatalogKeepsLegacyEffectsAndDiagnosticsSayWhy() {
        IronsSpellbooksCompat.commonSetup();
        assertTrue(AuraRegistry.reload().success());
        CatalogResolver.Resolution r = AuraRegistry.resolved("zephyrs_blessing").orElseThrow().resolution();
        // With no provider, zephyrs_blessing keeps its potion effects instead of resolving to a
        // spell.
        assertFalse(r.isSpell());
        String out = command("/effectiveinstruments spells");
        assertTrue(out.contains("Provider: absent, unavailable"), out);
        assertTrue(out.contains("mod not installed"), out);

        // Playing gives the legacy potion aura.
        ServerPlayer ally = TestServer.player(server, "Ally", 3.5);
        // Five notes over 10 ticks reach the ally standing 3.5 blocks away.
        play(10);
        assertFalse(ally.m_21220_().isEmpty());
    }

    @Test
    @Order(2)
    void hookVerdictOnTheRealClassFilesMakesTheProviderAvailable() throws Exception {
        installIrons();
        assertEquals("apply:1.20.1-3.16.3", System.getProperty(IronsHookPlugin.PROP_DECISION));
        // Only the three presentation mixins appear here, out of the thirteen hooks.
        assertEquals("CameraShakeManagerMixin,FieldTickPresentationMixin,MagicManagerMixin",
                System.getProperty(IronsHookPlugin.PROP_PRESENTATION));
        assertTrue(SpellProviders.status().available(), SpellProviders.status().detail());
        CatalogResolver.Resolution r = AuraRegistry.resolved("zephyrs_blessing").orElseThrow().resolution();
        // The same preset that stayed legacy in test 1 now resolves to Iron's healing circle.
        assertEquals("irons_spellbooks:healing_circle", r.spellId());
        assertTrue(command("/effectiveinstruments spells").contains("Provider: installed, available"));
    }

    @Test
    @Order(3)
    void healingCircleAuraHealsAnAllyAndNotAHostileInRange() throws Exception {
        installIrons();
        ServerPlayer ally = TestServer.player(server, "Ally", 3.5);
        ally.m_21153_(10.0F);
        Zombie zombie = spawn(EntityType.ZOMBIE, -3.5, 10.0F);
        play(60);
        // Thirty notes still produce a single healing field, not one per note.
        assertEquals(1, IronsFieldRegistry.familiesOf(bard.m_20148_()).size(), "one healing field is cast");
        assertTrue(ally.m_21223_() > 10.0F, "the ally is healed");
        assertEquals(10.0F, zombie.m_21223_(), "the hostile is not");
        // When a preset resolves to a spell, its legacy potion effects are not applied.
        assertFalse(ally.m_21023_(MobEffects.SPEED), "spells replace the legacy effects");

        // The field belongs to the performance: closing the instrument stops it and removes it.
        InstrumentItem.closeScreen(bard, InteractionHand.MAIN_HAND);
        // Twenty ticks after closing are enough for the field to be gone.
        ticks(20);
        assertTrue(IronsFieldRegistry.familiesOf(bard.m_20148_()).isEmpty());
    }

    @Test
    @Order(4)
    void aListenerCancellingPerformanceSpellCastEventStopsAnNpcsCast() throws Exception {
        installIrons();
        ServerPlayer ally = TestServer.player(server, "Ally", 3.5);
        ally.m_21153_(10.0F);
        Villager npc = TestServer.mob(EntityType.VILLAGER, overworld, 2.5);
        // The lyre is given before the villager enters the level, so it can perform from its first
        // tick.
        npc.m_21008_(InteractionHand.MAIN_HAND, TestServer.stack(LYRE));
        cancelNpcCasts = true;
        // The counter is cumulative across tests, so only growth beyond this snapshot counts.
        int before = npcCastEvents;
        overworld.m_7967_(npc);
        ticks(80);
        assertTrue(npcCastEvents > before, "the NPC tried to cast");
        assertTrue(IronsFieldRegistry.familiesOf(npc.m_20148_()).isEmpty());
        // The ally's health stays at 10 because no cast went through.
        assertEquals(10.0F, ally.m_21223_());
        String status = String.join("\n", PerformanceSpellScheduler.describe(npc.m_20148_(), server));
        assertTrue(status.contains("Last cast: CANCELLED"), status);

        cancelNpcCasts = false;
        // 120 more ticks without cancelling must lead to a single cast.
        ticks(120);
        assertEquals(1, IronsFieldRegistry.familiesOf(npc.m_20148_()).size(), "uncancelled, the NPC casts");
    }

    @Test
    @Order(5)
    void aSummonIsOwnedByTheSummonerIronsAnnouncedAndAnUnannouncedOneIsUnresolved() throws Exception {
        installIrons();
        SummonedZombie summon = TestServer.mob(EntityRegistry.SUMMONED_ZOMBIE, overworld, 2.5);
        // The summoner is set before the summon joins the level, and ownerOf then reports the
        // bard.
        summon.setSummoner(bard);
        summon.m_21008_(InteractionHand.MAIN_HAND, TestServer.stack(LYRE));
        overworld.m_7967_(summon);
        assertEquals(Optional.of(bard.m_20148_()), OwnerResolver.ownerOf(summon));

        ServerPlayer other = TestServer.player(server, "Other", 3.5);
        List<String> said = new ArrayList<>();
        other.setMessageListener(m -> said.add(m.text().getString()));
        bard.setMessageListener(m -> said.add(m.text().getString()));
        // The summon is named in the command by its m_20149_ value.
        String mode = "/effectiveinstruments bard " + summon.m_20149_() + " mode quiet";
        // The other player runs the command first, so said must hold the refusal and then the
        // bard's confirmation, in that order.
        command(CommandSourceStack.ofPlayer(other), mode);
        command(CommandSourceStack.ofPlayer(bard), mode);
        assertEquals(List.of("This bard is not yours", "Summoned Zombie is now quiet"), said);

        // This one never gets setSummoner and is never added to the level, so no owner is known
        // for it.
        SummonedZombie unannounced = TestServer.mob(EntityRegistry.SUMMONED_ZOMBIE, overworld, -2.5);
        assertTrue(OwnerResolver.ownerOf(unannounced).isEmpty());
        assertTrue(OwnerResolver.ownershipUnresolved(unannounced), "no summoner known yet: offensive auras fail closed");
    }
}
