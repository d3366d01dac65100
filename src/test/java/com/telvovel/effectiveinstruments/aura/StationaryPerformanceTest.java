/*
 * Runs whole stationary performances on a test server. Notes enter through Genshin Instruments'
 * play calls into AuraManager, server ticks let the aura pulse or end, and EffectLedger applies
 * and removes the effects. The class boots once with a note threshold of three and villagers
 * tagged as forced performers. Each test starts a server with the bard at x 0 holding the windsong
 * lyre, an ally 4.5 blocks away and another player at 40.5. AuraManager and the ledger are cleared
 * after every test.
 */
package com.telvovel.effectiveinstruments.aura;

import com.cstav.genshinstrument.GInstrumentMod;
import com.cstav.genshinstrument.block.InstrumentBlock;
import com.cstav.genshinstrument.item.InstrumentItem;
import com.telvovel.effectiveinstruments.TestServer;
import com.telvovel.effectiveinstruments.config.EIServerConfig;
import com.telvovel.effectiveinstruments.durability.InstrumentDurability;
import com.telvovel.effectiveinstruments.network.packet.PerformanceStatusS2CPacket;
import com.telvovel.effectiveinstruments.performer.EITags;
import com.telvovel.effectiveinstruments.performer.ai.CompanionSettings;
import com.telvovel.effectiveinstruments.performer.ai.PlayInstrumentGoal;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Stationary performances as the server runs them: Genshin Instruments' events through the note
 * service into AuraManager, the level tick of InstrumentStateHandler, the shipped catalog (the
 * windsong lyre defaults to zephyrs_blessing), with three notes needed in the window.
 */
class StationaryPerformanceTest {

    /**
     * The two instruments used: the held lyre and a keyboard that is placed as a block.
     */
    static final ResourceLocation LYRE = new ResourceLocation("genshinstrument", "windsong_lyre");
    static final ResourceLocation KEYBOARD = new ResourceLocation("evenmoreinstruments", "keyboard");

    @TempDir
    static Path run;
    @TempDir
    Path world;

    MinecraftServer server;
    ServerLevel overworld;
    ServerPlayer bard;
    ServerPlayer ally;
    ServerPlayer far;

    @BeforeAll
    static void boot() {
        TestServer.boot(run);
        TestServer.registerInstrumentBlocks();
        EIServerConfig.NOTE_THRESHOLD_MIN.set(3);
        // The catalog must load successfully, since every test looks presets up by id.
        assertTrue(AuraRegistry.reload().success());
        EntityType.bindTags(Map.of(EITags.FORCE_PERFORMER, List.of(EntityType.VILLAGER)));
    }

    @BeforeEach
    void start() {
        server = TestServer.start(world);
        overworld = server.m_129880_(Level.f_46428_);
        bard = server.addPlayer("Bard", 0);
        // The ally stands inside the aura radius; the far player at 40.5 is outside both the aura
        // and the eight-block range for a placed instrument.
        ally = TestServer.player(server, "Ally", 4.5);
        far = TestServer.player(server, "Far", 40.5);
        bard.m_21008_(InteractionHand.MAIN_HAND, TestServer.stack(LYRE));
    }

    @AfterEach
    void stop() {
        AuraManager.clear();
        EffectLedger.clear();
    }

    /**
     * Advances the server n full ticks.
     */
    void ticks(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /** {@code n} notes on the held lyre, two ticks apart. */
    void notes(int n) {
        for (int i = 0; i < n; i++) {
            InstrumentItem.playNote(bard, InteractionHand.MAIN_HAND);
            ticks(2);
        }
    }

    static boolean hasAura(LivingEntity e) {
        return hasAura("zephyrs_blessing", e);
    }

    /**
     * Returns true only if the target currently has every effect the preset lists. An empty list
     * would give true, which is why the first test checks the list is not empty.
     */
    static boolean hasAura(String preset, LivingEntity e) {
        for (AuraPreset.EffectEntry entry : AuraRegistry.getById(preset).orElseThrow().effects()) {
            if (e.m_21124_(entry.effect()) == null) return false;
        }
        return true;
    }

    @Test
    void enoughNotesPulseTheAuraOnAlliesInRadiusUntilClosedOrSilent() {
        assertFalse(AuraRegistry.getById("zephyrs_blessing").orElseThrow().effects().isEmpty());
        // Every performance here starts by opening the instrument screen before any note is
        // played.
        InstrumentItem.openScreen(bard, InteractionHand.MAIN_HAND);
        notes(2);
        assertFalse(hasAura(ally), "two notes are below the threshold of three");
        // Both notes, played 2 ticks apart, are still inside the window.
        assertEquals(2, AuraManager.getState(bard.m_20148_()).notesInWindow(overworld.m_46467_()));
        assertEquals(PerformanceStatusS2CPacket.Phase.WAITING, PerformanceStatusTracker.compute(bard).phase);
        notes(1);
        // The aura is applied on the following tick, not at the note itself.
        ticks(1);
        assertTrue(hasAura(bard) && hasAura(ally));
        assertEquals(PerformanceStatusS2CPacket.Phase.ACTIVE, PerformanceStatusTracker.compute(bard).phase);
        assertFalse(hasAura(far));
        // At least the bard and the ally are counted as current targets.
        assertTrue(EffectLedger.activeTargetCount(bard.m_20148_(), overworld.m_46467_()) >= 2);

        // Silence past the note window: the performance ends and the ledger settles the effects away.
        ticks(AuraManager.noteWindow() + 2);
        // After noteWindow + 2 ticks of silence the last note has left the window, so the gate
        // closes and the ledger removes the effects.
        assertFalse(hasAura(ally));
        assertFalse(AuraManager.isActive(bard.m_20148_(), overworld.m_46467_()));

        notes(3);
        ticks(1);
        assertTrue(hasAura(ally));
        InstrumentItem.closeScreen(bard, InteractionHand.MAIN_HAND);
        assertFalse(hasAura(ally), "closing ends it at once");
        ticks(1);
        // The performance state is dropped one tick after closing.
        assertNull(AuraManager.getState(bard.m_20148_()));

        // A placed instrument is heard only within eight blocks.
        BlockPos pos = new BlockPos(2, overworld.groundLevel(), 0);
        InstrumentBlock block = (InstrumentBlock) GInstrumentMod.blocksById().get(KEYBOARD);
        overworld.m_46597_(pos, block.m_49966_());
        InstrumentBlock.openScreen(far, pos);
        for (int i = 0; i < 3; i++) InstrumentBlock.playNote(far, pos);
        // The far player is over 38 blocks from the keyboard at x 2, so none of its notes
        // register.
        assertEquals(0, AuraManager.getState(far.m_20148_()).notesInWindow(overworld.m_46467_()));
        InstrumentBlock.openScreen(bard, pos);
        for (int i = 0; i < 3; i++) InstrumentBlock.playNote(bard, pos);
        ticks(1);
        // Playing the placed keyboard gives the bard harmonic_resonance, and the session is marked
        // as placed.
        assertTrue(hasAura("harmonic_resonance", ally));
        assertTrue(AuraManager.getState(bard.m_20148_()).getSession().isPlaced());
    }

    @Test
    void offPlaysWithoutAuraButWearsAndABrokenInstrumentStops() {
        InstrumentItem.openScreen(bard, InteractionHand.MAIN_HAND);
        // OFF is chosen while the screen is open and before any note is played.
        AuraManager.selectStationary(bard, null, AuraSelections.Choice.OFF);
        ItemStack lyre = bard.m_21120_(InteractionHand.MAIN_HAND);
        int before = InstrumentDurability.getCurrent(lyre);
        notes(3);
        ticks(1);
        assertFalse(hasAura(ally));
        assertEquals(SelectionMode.OFF, AuraManager.getState(bard.m_20148_()).getMode());
        // Three notes lower durability by exactly three even though no aura is applied.
        assertEquals(before - 3, InstrumentDurability.getCurrent(lyre), "practice wears one per note");

        AuraManager.selectStationary(bard, LYRE, AuraSelections.Choice.DEFAULT);
        notes(3);
        ticks(1);
        assertTrue(hasAura(ally));
        // Writing 0 into the durability tag breaks the lyre; one tick later the aura is gone.
        lyre.m_41784_().m_128405_(InstrumentDurability.TAG, 0);
        ticks(1);
        assertFalse(hasAura(ally), "a broken instrument stops the aura");
        int notesBefore = AuraManager.getState(bard.m_20148_()).notesInWindow(overworld.m_46467_());
        InstrumentItem.playNote(bard, InteractionHand.MAIN_HAND);
        // A further note on the broken lyre adds nothing to the window count.
        assertEquals(notesBefore, AuraManager.getState(bard.m_20148_()).notesInWindow(overworld.m_46467_()));
    }

    @Test
    void explicitChoiceIsCheckedBeforeItIsStored() {
        InstrumentItem.openScreen(bard, InteractionHand.MAIN_HAND);
        // An unknown preset id is rejected, so the stored choice for this player, tier and lyre
        // stays DEFAULT.
        AuraManager.selectStationary(bard, null, AuraSelections.Choice.explicit("no_such_aura"));
        assertEquals(AuraSelections.Choice.DEFAULT,
                AuraSelections.get(server).get(bard.m_20148_(), BuffTier.STATIONARY, LYRE));
        AuraManager.selectStationary(bard, null, AuraSelections.Choice.explicit("zephyrs_wrath"));
        // A known id is stored and becomes the active aura right away.
        assertEquals("zephyrs_wrath", AuraManager.getState(bard.m_20148_()).getActiveAuraId());
    }

    @Test
    void logoutDeathAndDimensionChangeReleaseEverything() {
        InstrumentItem.openScreen(bard, InteractionHand.MAIN_HAND);
        notes(3);
        ticks(1);
        assertTrue(hasAura(ally));
        // Teleporting to another level removes the ally's effects at once, with no tick in
        // between.
        bard.m_8999_(server.m_129880_(Level.f_46429_), 0.5, 64, 0.5, 0, 0);
        assertFalse(hasAura(ally), "dimension change");
        assertFalse(AuraManager.isActive(bard.m_20148_(), overworld.m_46467_()));

        // Back in the overworld, the bard must reopen the screen and play three notes again.
        bard.m_8999_(overworld, 0.5, overworld.groundLevel(), 0.5, 0, 0);
        InstrumentItem.openScreen(bard, InteractionHand.MAIN_HAND);
        notes(3);
        ticks(1);
        assertTrue(hasAura(ally));
        // 1000 damage is lethal, and death releases the effects at once.
        bard.m_6469_(overworld.m_269111_().m_287172_(), 1000f);
        assertFalse(hasAura(ally), "death");

        ServerPlayer other = server.addPlayer("Other", 0);
        other.m_21008_(InteractionHand.MAIN_HAND, TestServer.stack(LYRE));
        InstrumentItem.openScreen(other, InteractionHand.MAIN_HAND);
        // Three notes within one tick are enough, since no ticks pass between them.
        for (int i = 0; i < 3; i++) InstrumentItem.playNote(other, InteractionHand.MAIN_HAND);
        ticks(1);
        assertTrue(hasAura(ally));
        // Removing the player from the player list counts as logout, and its state is dropped.
        server.m_6846_().m_11286_(other);
        assertFalse(hasAura(ally), "logout");
        assertNull(AuraManager.getState(other.m_20148_()));
    }

    @Test
    void taggedMobPerformsGoesQuietOnSneakClickAndPlaysAPhraseOnRequest() {
        // A villager tagged force_performer stands 2.5 blocks out holding a lyre; 40 ticks give
        // its instrument goal time to play enough notes.
        Villager npc = TestServer.mob(EntityType.VILLAGER, overworld, 2.5);
        npc.m_21008_(InteractionHand.MAIN_HAND, TestServer.stack(LYRE));
        overworld.m_7967_(npc);
        ticks(40);
        assertNull(PlayInstrumentGoal.inhibitionOf(npc.m_20148_()));
        assertTrue(AuraManager.isActive(npc.m_20148_(), overworld.m_46467_()));
        assertTrue(hasAura(ally));

        // A bard aura stored under the NPC's UUID (as /effectiveinstruments bard aura does) applies at once.
        AuraSelections.get(server).set(npc.m_20148_(), BuffTier.STATIONARY, LYRE, AuraSelections.Choice.OFF);
        // Two ticks are enough for the choice stored under the NPC's UUID to take effect.
        ticks(2);
        assertEquals(SelectionMode.OFF, AuraManager.getState(npc.m_20148_()).getMode());
        assertFalse(hasAura(ally));
        AuraSelections.get(server).set(npc.m_20148_(), BuffTier.STATIONARY, LYRE, AuraSelections.Choice.DEFAULT);
        ticks(2);
        assertTrue(hasAura(ally));

        // An operator sneak-clicks it with an empty hand: quiet.
        ServerPlayer op = server.addPlayer("Op", 2);
        op.m_20260_(true);
        // The interaction is posted straight onto the Forge event bus as a main-hand entity
        // interaction.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(op, InteractionHand.MAIN_HAND, npc));
        assertEquals(CompanionSettings.Mode.QUIET, CompanionSettings.get(server).mode(npc.m_20148_()));
        // Waits out the note window plus 30 ticks so the last notes expire and the performance
        // ends.
        ticks(AuraManager.noteWindow() + 30);
        assertEquals("quiet", PlayInstrumentGoal.inhibitionOf(npc.m_20148_()));
        assertFalse(AuraManager.isActive(npc.m_20148_(), overworld.m_46467_()));
        assertFalse(hasAura(ally));

        // A requested phrase is played while quiet, then the request is answered.
        CompanionSettings.requestPhrase(npc.m_20148_(), overworld.m_46467_());
        // Tracks the highest in-window note count over 80 ticks, checking first that the state
        // exists, since it can be null between performances.
        int played = 0;
        for (int i = 0; i < 80; i++) {
            ticks(1);
            if (AuraManager.getState(npc.m_20148_()) != null) {
                played = Math.max(played, AuraManager.getState(npc.m_20148_()).notesInWindow(overworld.m_46467_()));
            }
        }
        // The requested phrase peaks at 8 notes in the window, the request is cleared, and the
        // companion stays quiet.
        assertEquals(8, played);
        assertFalse(CompanionSettings.hasPhraseRequest(npc.m_20148_()));
        assertEquals("quiet", PlayInstrumentGoal.inhibitionOf(npc.m_20148_()));
    }
}
