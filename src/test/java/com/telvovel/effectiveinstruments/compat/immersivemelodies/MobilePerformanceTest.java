/*
 * Drives mobile performances of an Immersive Melodies flute by ticking the server. The tests check
 * the effects on nearby entities, the instrument's durability and the handler's status for Bard.
 * Boot registers the Immersive Melodies items and reloads the aura registry. It also installs a
 * mod list with Immersive Melodies and Touhou Little Maid, so the maid compat can be initialised.
 * Each test starts a world with Bard holding the flute, Ally placed at 4.5 and Far at 40.5, and
 * only Ally is expected inside the radius. stop() clears the three static aura stores so no state
 * carries into the next test.
 */
package com.telvovel.effectiveinstruments.compat.immersivemelodies;

import com.telvovel.effectiveinstruments.TestServer;
import com.telvovel.effectiveinstruments.aura.AuraManager;
import com.telvovel.effectiveinstruments.aura.AuraRegistry;
import com.telvovel.effectiveinstruments.aura.AuraSelections;
import com.telvovel.effectiveinstruments.aura.BuffTier;
import com.telvovel.effectiveinstruments.aura.EffectLedger;
import com.telvovel.effectiveinstruments.aura.PerformanceStatusTracker;
import com.telvovel.effectiveinstruments.compat.immersivemelodies.mixin.ImHookPlugin;
import com.telvovel.effectiveinstruments.compat.touhou_little_maid.MaidInstrumentGoal;
import com.telvovel.effectiveinstruments.compat.touhou_little_maid.TouhouMaidCompat;
import com.telvovel.effectiveinstruments.config.EIServerConfig;
import com.telvovel.effectiveinstruments.durability.InstrumentDurability;
import com.telvovel.effectiveinstruments.network.packet.PerformanceStatusS2CPacket;
import com.telvovel.effectiveinstruments.performer.ai.PlayInstrumentGoal;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import immersive_melodies.ImmersiveMelodies;
import immersive_melodies.item.InstrumentItem;
import immersive_melodies.network.c2s.NoteBroadcastRequest;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Mobile performances with an Immersive Melodies flute (shipped default windstep_mobile: speed and
 * dolphin's grace, 60 ticks; radius 8, a pulse every 20 ticks), through the level tick of
 * InstrumentStateHandler.
 */
class MobilePerformanceTest {

    static final ResourceLocation FLUTE = new ResourceLocation("immersive_melodies", "flute");
    static final ResourceLocation LYRE = new ResourceLocation("genshinstrument", "windsong_lyre");

    @TempDir
    static Path run;
    @TempDir
    Path world;

    MinecraftServer server;
    ServerLevel overworld;
    ServerPlayer bard;
    ServerPlayer ally;
    ServerPlayer far;
    ItemStack flute;

    @BeforeAll
    static void boot() throws Exception {
        TestServer.boot(run);
        TestServer.registerItems(ImmersiveMelodies.itemsById());
        assertTrue(AuraRegistry.reload().success());
        // Immersive Melodies (its classes where the stand-in was built) and Touhou Little Maid are
        // installed; the mod's compat joins the maid handler to the bus.
        List<ModFileInfo> mods = new ArrayList<>(TestServer.installedMods());
        mods.add(TestServer.modFile(NoteBroadcastRequest.class, "immersive_melodies", "1.20.1-0.1"));
        mods.add(new ModFileInfo(run, "touhou_little_maid", "1.20.1-1.0"));
        LoadingModList.install(mods);
        TouhouMaidCompat.init();
    }

    @BeforeEach
    void start() {
        server = TestServer.start(world);
        overworld = server.m_129880_(Level.f_46428_);
        bard = server.addPlayer("Bard", 0);
        ally = TestServer.player(server, "Ally", 4.5);
        far = TestServer.player(server, "Far", 40.5);
        flute = TestServer.stack(FLUTE);
        bard.m_21008_(InteractionHand.MAIN_HAND, flute);
    }

    @AfterEach
    void stop() {
        ImmersiveMelodiesAuraHandler.clear();
        AuraManager.clear();
        EffectLedger.clear();
    }

    void ticks(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /**
     * Both effects of windstep_mobile must be present; either one alone may come from another
     * aura.
     */
    static boolean windstep(LivingEntity e) {
        return e.m_21124_(MobEffects.SPEED) != null && e.m_21124_(MobEffects.DOLPHINS_GRACE) != null;
    }

    @Test
    void autoplayBuffsAlliesInRadiusEachPulseAndStopsWhenPlayingIsCleared() {
        // Full durability is kept so the wear check can count pulses.
        int full = InstrumentDurability.getCurrent(flute);
        InstrumentItem.setPlaying(flute, true);
        // One tick is enough to buff, so the first pulse fires on the first tick of playing.
        ticks(1);
        assertTrue(windstep(bard) && windstep(ally));
        assertFalse(windstep(far));
        assertEquals("windstep_mobile", ImmersiveMelodiesAuraHandler.status(bard.m_20148_()).auraId());
        // Three more pulses refresh the 60-tick effects beyond their first expiry.
        ticks(70);
        assertTrue(windstep(ally));
        // Over 71 ticks, pulses fire at ticks 1, 21, 41 and 61. Four pulses mean four points of
        // wear.
        assertEquals(full - 4, InstrumentDurability.getCurrent(flute), "one wear per pulse");

        InstrumentItem.setPlaying(flute, false);
        ticks(1);
        assertFalse(windstep(ally), "the aura ends with the song");
        assertNull(ImmersiveMelodiesAuraHandler.status(bard.m_20148_()).auraId());
    }

    @Test
    void anAutoplayedSongShowsItsPracticeCardAndADeadPlayersSongPlaysNothing() {
        // With the mobile choice OFF the song still plays but carries no aura, which the tracker
        // reports as PRACTICE.
        AuraSelections.get(server).set(bard.m_20148_(), BuffTier.MOBILE, FLUTE, AuraSelections.Choice.OFF);
        InstrumentItem.setPlaying(flute, true);
        ticks(1);
        assertEquals(PerformanceStatusS2CPacket.Phase.PRACTICE, PerformanceStatusTracker.compute(bard).phase);

        AuraSelections.get(server).set(bard.m_20148_(), BuffTier.MOBILE, FLUTE, AuraSelections.Choice.DEFAULT);
        // Twenty ticks reach the next pulse, which applies the DEFAULT aura to Ally.
        ticks(20);
        assertTrue(windstep(ally));
        int worn = InstrumentDurability.getCurrent(flute);
        // 1000 damage kills Bard.
        bard.m_6469_(overworld.m_269111_().m_287172_(), 1000f);
        ticks(21);
        // Twenty-one ticks is less than the 60-tick effect length, so the buff must have been
        // removed rather than left to expire.
        assertFalse(windstep(ally), "the song of a dead player carries no aura");
        assertEquals(worn, InstrumentDurability.getCurrent(flute), "nor wears the instrument");
    }

    @Test
    void freePlayNotesKeepTheAuraLiveForTwoPulsesThenItLapses() {
        long noteAt = overworld.m_46467_();
        // A free-play note is recorded at the current game time, which becomes the tick the
        // handler counts from.
        ImmersiveMelodiesFreePlay.onNoteBroadcast(bard);
        assertEquals(noteAt, ImmersiveMelodiesAuraHandler.lastVerifiedFreePlayTick(bard.m_20148_()));
        ticks(1);
        assertTrue(windstep(ally));
        assertTrue(ImmersiveMelodiesAuraHandler.status(bard.m_20148_()).screenOpen());
        // Forty ticks after the note, which is two 20-tick pulse intervals, the aura is still
        // live.
        ticks(39);
        assertEquals("windstep_mobile", ImmersiveMelodiesAuraHandler.status(bard.m_20148_()).auraId());
        // One tick more and it lapses.
        ticks(1);
        assertNull(ImmersiveMelodiesAuraHandler.status(bard.m_20148_()).auraId());
        assertFalse(windstep(ally), "two pulse intervals after the last note it lapses");
    }

    @Test
    void aLiveStationaryPerformanceSuppressesTheMobileOne() {
        bard.m_21008_(InteractionHand.OFF_HAND, TestServer.stack(LYRE));
        com.cstav.genshinstrument.item.InstrumentItem.openScreen(bard, InteractionHand.OFF_HAND);
        // Three notes on the lyre in the off hand start a stationary performance, which must
        // suppress the flute's mobile one.
        for (int i = 0; i < 3; i++) com.cstav.genshinstrument.item.InstrumentItem.playNote(bard, InteractionHand.OFF_HAND);
        InstrumentItem.setPlaying(flute, true);
        ticks(1);
        assertTrue(AuraManager.isActive(bard.m_20148_(), overworld.m_46467_()));
        assertTrue(ImmersiveMelodiesAuraHandler.status(bard.m_20148_()).suppressed());
        // Dolphin's grace is checked alone, since it is what shows the mobile effect here.
        assertNull(ally.m_21124_(MobEffects.DOLPHINS_GRACE), "no mobile effect while suppressed");

        com.cstav.genshinstrument.item.InstrumentItem.closeScreen(bard, InteractionHand.OFF_HAND);
        // Waiting the note window plus two ticks after the close lets the stationary performance
        // end, and the mobile aura takes over.
        ticks(AuraManager.noteWindow() + 2);
        assertFalse(ImmersiveMelodiesAuraHandler.status(bard.m_20148_()).suppressed());
        assertTrue(windstep(ally));
    }

    @Test
    void selectMobileRefusesAnAuraTheMobileMapDoesNotAllow() {
        // zephyrs_blessing is not allowed on the flute's mobile map, so the stored choice stays
        // DEFAULT.
        ImmersiveMelodiesAuraHandler.selectMobile(bard, FLUTE, AuraSelections.Choice.explicit("zephyrs_blessing"));
        assertEquals(AuraSelections.Choice.DEFAULT, AuraSelections.get(server).get(bard.m_20148_(), BuffTier.MOBILE, FLUTE));
        // gale_shock_mobile is allowed, so it is stored.
        ImmersiveMelodiesAuraHandler.selectMobile(bard, FLUTE, AuraSelections.Choice.explicit("gale_shock_mobile"));
        assertEquals(AuraSelections.Choice.explicit("gale_shock_mobile"),
                AuraSelections.get(server).get(bard.m_20148_(), BuffTier.MOBILE, FLUTE));
    }

    @Test
    void aMaidWithAnInstrumentJoinsPlaysAndLeavesTheActiveSetWhenItDies() {
        EntityMaid maid = TestServer.mob(EntityMaid.TYPE, overworld, 2.5);
        maid.m_21828_(bard);
        maid.m_21008_(InteractionHand.MAIN_HAND, TestServer.stack(FLUTE));
        overworld.m_7967_(maid);
        // Adding the maid with an instrument attaches a MaidInstrumentGoal to its goals.
        assertTrue(maid.f_21345_.m_148105_().stream().anyMatch(g -> g.m_26015_() instanceof MaidInstrumentGoal));
        // Forty ticks let the maid start playing and apply at least one pulse.
        ticks(40);
        assertTrue(ImmersiveMelodiesAuraHandler.isMobileNpcActive(maid.m_20148_()));
        assertTrue(ImmersiveMelodiesAuraHandler.activeMobileNpcIds().contains(maid.m_20148_()));
        assertTrue(windstep(ally), "the maid's mobile aura reaches its owner's ally");

        maid.m_6469_(overworld.m_269111_().m_287172_(), 1000f);
        // Death removes the maid from the active set at once, with no tick needed.
        assertFalse(ImmersiveMelodiesAuraHandler.isMobileNpcActive(maid.m_20148_()));
    }

    @Test
    void aMaidWhoseAdapterForbidsOffensiveAurasStaysSilentWithAnOffensiveChoice() {
        // The config is switched off for this test, and the finally block restores true so other
        // tests keep the default.
        EIServerConfig.NPCS_TOUHOU_LITTLE_MAID_ALLOW_OFFENSIVE_AURAS.set(false);
        try {
            EntityMaid maid = TestServer.mob(EntityMaid.TYPE, overworld, 20.5);
            maid.m_21828_(bard);
            maid.m_21008_(InteractionHand.MAIN_HAND, TestServer.stack(LYRE));
            // zephyrs_wrath is the offensive choice the adapter must refuse, and the zombie two
            // blocks from the maid is its would-be target.
            AuraSelections.get(server).set(maid.m_20148_(), BuffTier.STATIONARY, LYRE, AuraSelections.Choice.explicit("zephyrs_wrath"));
            Zombie zombie = TestServer.mob(EntityType.ZOMBIE, overworld, 22.5);
            overworld.m_7967_(zombie);
            overworld.m_7967_(maid);
            ticks(60);
            // Vetoed before its first note, not after each one it still plays.
            assertEquals("performer vetoed", PlayInstrumentGoal.inhibitionOf(maid.m_20148_()));
            assertNull(AuraManager.getState(maid.m_20148_()));
            // No slowness on the zombie shows that no wrath pulse reached it.
            assertNull(zombie.m_21124_(MobEffects.SLOWNESS));
        } finally {
            EIServerConfig.NPCS_TOUHOU_LITTLE_MAID_ALLOW_OFFENSIVE_AURAS.set(true);
        }
    }

    @Test
    void theHookIsVerifiedAgainstImmersiveMelodiesAndItsVerdictReachesTheDiagnostics() {
        // The plugin checks Immersive Melodies' NoteBroadcastRequest and decides to apply the
        // mixin, recording its decision in a system property.
        assertTrue(new ImHookPlugin().shouldApplyMixin("immersive_melodies.network.c2s.NoteBroadcastRequest",
                "com.telvovel.effectiveinstruments.compat.immersivemelodies.mixin.NoteBroadcastRequestMixin"));
        // The decision reads "apply:" plus the version given to the Immersive Melodies mod file at
        // boot.
        assertEquals("apply:1.20.1-0.1", System.getProperty(ImHookPlugin.PROP_DECISION));
        ImmersiveMelodiesCompat.recordHookVerdict();
        assertTrue(ImmersiveMelodiesCompat.isAvailable() && ImmersiveMelodiesFreePlay.hookApplied());

        // A skip decision is set by hand. The text after "skip:" becomes the detail the
        // diagnostics show.
        System.setProperty(ImHookPlugin.PROP_DECISION, "skip:signature mismatch: handle missing");
        ImmersiveMelodiesCompat.recordHookVerdict();
        assertFalse(ImmersiveMelodiesFreePlay.hookApplied());
        assertEquals("signature mismatch: handle missing", ImmersiveMelodiesFreePlay.hookDetail());
        // The property is cleared so no other test reads this verdict.
        System.clearProperty(ImHookPlugin.PROP_DECISION);
    }
}
