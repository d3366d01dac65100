/*
 * Boots the server and the aura registry once and puts the overlay injector on the global Forge
 * bus. Each test then starts a fresh world and logs Bard in as the local client, holding the
 * windsong lyre. Tests open an instrument screen, find the selector strip among its renderables,
 * and drive it by clicks or Alt-modified keys. They then compare the server's stored choice with
 * the strip's mode and running aura. leave() undoes the GUI width, the login, the local client id,
 * the aura manager and the server, because all of these are static and outlive a single test.
 */
package com.telvovel.effectiveinstruments.client.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cstav.genshinstrument.GInstrumentMod;
import com.cstav.genshinstrument.client.gui.screen.instrument.partial.InstrumentScreen;
import com.cstav.genshinstrument.item.InstrumentItem;
import com.electronwill.nightconfig.core.CommentedConfig;
import com.telvovel.effectiveinstruments.TestServer;
import com.telvovel.effectiveinstruments.aura.AuraManager;
import com.telvovel.effectiveinstruments.aura.AuraRegistry;
import com.telvovel.effectiveinstruments.aura.AuraSelections;
import com.telvovel.effectiveinstruments.aura.BuffTier;
import com.telvovel.effectiveinstruments.aura.SelectionMode;
import com.telvovel.effectiveinstruments.client.ClientAuraCatalog;
import com.telvovel.effectiveinstruments.client.ClientInstrumentData;
import com.telvovel.effectiveinstruments.client.ClientPerformanceStatus;
import com.telvovel.effectiveinstruments.client.ClientSpellStatus;
import com.telvovel.effectiveinstruments.client.widget.AuraSelectorWidget;
import com.telvovel.effectiveinstruments.client.widget.SelectorController;
import com.telvovel.effectiveinstruments.config.EIClientConfig;
import com.telvovel.effectiveinstruments.network.EIPacketHandler;
import com.telvovel.effectiveinstruments.network.packet.PerformanceStatusS2CPacket;
import com.telvovel.effectiveinstruments.spell.PresentationPrefs;
import com.telvovel.effectiveinstruments.spell.SpellStatus;

import immersive_melodies.ImmersiveMelodies;
import immersive_melodies.client.gui.ImmersiveMelodiesScreen;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.LocalClient;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/**
 * The selector strip on a Genshin Instruments screen, with the shipped catalog (the windsong lyre offers
 * Default, Off, zephyrs_blessing, zephyrs_wrath) and the local client joined to a stand-in server, so
 * every choice really travels: strip → SelectAuraC2SPacket → AuraManager → SyncAuraSelectionS2CPacket → strip.
 */
class AuraOverlayInjectorTest {
    /**
     * The held instrument, and the key under which stored() reads Bard's stationary choice.
     */
    static final ResourceLocation LYRE = new ResourceLocation("genshinstrument", "windsong_lyre");

    /**
     * The static directory is shared by the one-time boot; the instance one gives every test a new
     * world.
     */
    @TempDir
    static Path run;
    @TempDir
    Path world;

    MinecraftServer server;
    ServerPlayer bard;
    Minecraft mc;

    /** A Genshin Instruments instrument screen (the overlay matches its base class by name). */
    static final class LyreScreen extends InstrumentScreen {
        /**
         * A bare subclass, so the injector sees a screen built on InstrumentScreen without any
         * real instrument UI.
         */
        LyreScreen() {
            super(Component.m_237113_("Windsong Lyre"));
        }
    }

    @BeforeAll
    static void boot() {
        TestServer.boot(run);
        EIClientConfig.SPEC.acceptConfig(CommentedConfig.inMemory());
        // Reload must succeed before login, because the catalog synced at login and the revision
        // compared later both come from it.
        assertTrue(AuraRegistry.reload().success());
        MinecraftForge.EVENT_BUS.register(AuraOverlayInjector.class);
    }

    @BeforeEach
    void join() {
        server = TestServer.start(world);
        // The first player to join is the local client.
        LocalClient.set(UUID.nameUUIDFromBytes("OfflinePlayer:Bard".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        // Set before login so the presentation preferences sent at login already carry MINIMAL,
        // which the first test reads back on the server.
        EIClientConfig.PARTICLES_MODE.set(EIClientConfig.ParticlesMode.MINIMAL);
        bard = server.addPlayer("Bard", 0);
        // The lyre goes in the main hand before login, so the later screen opens have an
        // instrument to use.
        bard.m_21008_(InteractionHand.MAIN_HAND, TestServer.stack(LYRE));
        mc = Minecraft.m_91087_();
        mc.logIn(bard);
    }

    @AfterEach
    void leave() {
        // Restores the width 427 that aPageChangeDrawsThatPagesTiles narrows, so the next test
        // lays the strip out at full width.
        mc.guiWidth = 427;
        mc.logOut();
        LocalClient.set(null);
        // Aura state and the server are torn down so the next test starts with nothing stored from
        // this one.
        AuraManager.clear();
        ServerLifecycleHooks.handleServerStopped(server);
    }

    private SelectorController strip() {
        // Takes the first AuraSelectorWidget on the current screen; orElseThrow fails the test
        // when the injector added no strip.
        return mc.f_91080_.renderables().stream().filter(r -> r instanceof AuraSelectorWidget)
                .map(r -> ((AuraSelectorWidget) r).controller()).findFirst().orElseThrow();
    }

    /** Clicks tile {@code index} of the first row (tile 18, gap 3 at the default scale). */
    private void clickTile(int index) {
        SelectorController c = strip();
        // Each tile is 18 wide plus a gap of 3, so tiles are 21 apart, and +9 hits the tile's
        // centre. For example, index 3 clicks at c.x() + 72, c.y() + 9. The click must report
        // itself handled.
        assertTrue(mc.click(c.x() + index * 21 + 9, c.y() + 9, 0));
    }

    private AuraSelections.Choice stored() {
        // Only the stationary tier for the lyre is read, so choices stored for other instruments
        // or tiers never show here.
        return AuraSelections.get(server).get(bard.m_20148_(), BuffTier.STATIONARY, LYRE);
    }

    @Test
    void choicesTravelToTheServerAndItsAnswerMovesTheStrip() {
        // Login synced the catalog, and the client's presentation preferences reached the server.
        assertTrue(ClientAuraCatalog.received());
        assertEquals(AuraRegistry.revision(), ClientAuraCatalog.revision());
        assertEquals(EIClientConfig.ParticlesMode.MINIMAL, PresentationPrefs.of(bard.m_20148_()).particles());

        // The server side opens the instrument first, so it knows which instrument the strip
        // belongs to before the client screen appears.
        InstrumentItem.openScreen(bard, InteractionHand.MAIN_HAND);
        mc.m_91152_(new LyreScreen());
        assertTrue(AuraOverlayInjector.anyOverlayOpen());
        assertEquals(LYRE, strip().instrumentId());

        // A click on zephyrs_wrath is stored by the server, whose answer highlights it.
        clickTile(3);
        // Tiles follow the catalog order Default, Off, zephyrs_blessing, zephyrs_wrath, so index 3
        // is zephyrs_wrath. Both the stored choice and the strip's highlight must match it.
        assertEquals(AuraSelections.Choice.explicit("zephyrs_wrath"), stored());
        assertEquals(SelectionMode.EXPLICIT, strip().mode());
        assertEquals("zephyrs_wrath", strip().runningAuraId());
        // A selection plays at least one sound on the client.
        assertFalse(mc.m_91106_().played().isEmpty());

        // Alt+Left then Alt+Enter pick zephyrs_blessing; the screen never sees those keys.
        assertTrue(mc.keyPress(GLFW.GLFW_KEY_LEFT, GLFW.GLFW_MOD_ALT));
        assertTrue(mc.keyPress(GLFW.GLFW_KEY_ENTER, GLFW.GLFW_MOD_ALT));
        assertEquals(AuraSelections.Choice.explicit("zephyrs_blessing"), stored());
        assertEquals("zephyrs_blessing", strip().runningAuraId());

        // After a rebuild the client's catalog is stale: the server refuses, resends the catalog and its
        // selection, and the strip stays on zephyrs_blessing, marked as refused.
        assertTrue(AuraRegistry.reload().success());
        // Tile 3 would mean zephyrs_wrath, but the request carries the old revision. The stored
        // choice therefore stays zephyrs_blessing.
        clickTile(3);
        assertEquals(AuraSelections.Choice.explicit("zephyrs_blessing"), stored());
        // Equal revisions again show the refusal came with a fresh catalog.
        assertEquals(AuraRegistry.revision(), ClientAuraCatalog.revision());
        assertEquals("zephyrs_blessing", strip().runningAuraId());
        String refused = Component.m_237115_("selector.effectiveinstruments.refused").getString();
        // The rendered frame must hold a line ending in "] " followed by the translated refusal
        // text.
        assertTrue(mc.renderFrame(0, 0).lines().stream().anyMatch(l -> l.endsWith("] " + refused)));

        // While the strip is open the spell status stays off the action bar; once closed it shows there.
        Component actionBar = mc.f_91065_.overlayMessage();
        ClientSpellStatus.accept("zephyrs_blessing", SpellStatus.COOLDOWN, 200, "", false);
        assertSame(actionBar, mc.f_91065_.overlayMessage());
        // Closing the screen closes the overlay, so the next status goes to the action bar.
        mc.m_91152_(null);
        assertFalse(AuraOverlayInjector.anyOverlayOpen());
        ClientSpellStatus.accept("zephyrs_blessing", SpellStatus.NO_TARGETS, 0, "", false);
        // After the close, the action bar text equals the client's current status line.
        assertEquals(ClientSpellStatus.statusLine().getString(), mc.f_91065_.overlayMessage().getString());
    }

    @Test
    void aPlacedInstrumentsStripOffersItsOwnMapping() {
        ResourceLocation keyboard = new ResourceLocation("evenmoreinstruments", "keyboard");
        net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(2, 64, 0);
        // A keyboard block in its default state is placed next to Bard at 2, 64, 0.
        bard.m_9236_().m_46597_(pos, GInstrumentMod.blocksById().get(keyboard).m_49966_());
        // Opening through the block tells the server the instrument is the keyboard, even though a
        // LyreScreen is what the client shows.
        com.cstav.genshinstrument.block.InstrumentBlock.openScreen(bard, pos);
        mc.m_91152_(new LyreScreen());
        // The lyre stays in hand: the strip takes the instrument the server synced at open.
        assertEquals(keyboard, strip().instrumentId());
        // Tile 0's narration ends in " 1 of 4", so the keyboard's mapping offers four choices.
        assertTrue(strip().narration(0).getString().endsWith(" 1 of 4"), strip().narration(0).getString());
        clickTile(3);
        // Tile 3 of the keyboard's strip is discordant_chord, and it is stored under the
        // keyboard's id.
        assertEquals(AuraSelections.Choice.explicit("discordant_chord"),
                AuraSelections.get(server).get(bard.m_20148_(), BuffTier.STATIONARY, keyboard));
        // The lyre's choice stays DEFAULT, so choices are kept per instrument.
        assertEquals(AuraSelections.Choice.DEFAULT, stored());
    }

    @Test
    void aStoredMobileChoiceIsSelectedOnTheStripAfterARelogin() {
        // Registers the Immersive Melodies items so the lute stack below can be built.
        TestServer.registerItems(ImmersiveMelodies.itemsById());
        ResourceLocation lute = new ResourceLocation("immersive_melodies", "lute");
        // The mobile choice is written straight into the server's store, before the relogin.
        AuraSelections.get(server).set(bard.m_20148_(), BuffTier.MOBILE, lute,
                AuraSelections.Choice.explicit("calamitys_chant_mobile"));
        // Logging out, removing Bard from the server and adding him again gives a real relogin,
        // with a new player object.
        mc.logOut();
        server.m_6846_().m_11286_(bard);
        bard = server.addPlayer("Bard", 0);
        mc.logIn(bard);
        bard.m_21008_(InteractionHand.MAIN_HAND, TestServer.stack(lute));
        // Opening the Immersive Melodies screen with the lute in hand must show the stored mobile
        // choice as explicit.
        mc.m_91152_(new ImmersiveMelodiesScreen());
        assertEquals(SelectionMode.EXPLICIT, strip().mode());
        assertEquals("calamitys_chant_mobile", strip().runningAuraId());
    }

    @Test
    void aPageChangeDrawsThatPagesTiles() {
        // A narrow screen fits one row (maxRows 1) of three slots: the arrows and one choice per page.
        mc.guiWidth = 110;
        InstrumentItem.openScreen(bard, InteractionHand.MAIN_HAND);
        mc.m_91152_(new LyreScreen());
        // Alt+PageDown moves from the Default page to the Off page, and slot 1 is that page's
        // single choice.
        assertTrue(mc.keyPress(GLFW.GLFW_KEY_PAGE_DOWN, GLFW.GLFW_MOD_ALT));
        clickTile(1);
        assertEquals(AuraSelections.Choice.OFF, stored());
        // Slot 2 is the forward arrow. It reaches the zephyrs_blessing page, whose choice slot 1
        // then stores.
        clickTile(2);
        clickTile(1);
        assertEquals(AuraSelections.Choice.explicit("zephyrs_blessing"), stored());
        // With one choice per page, Alt+Right steps to the zephyrs_wrath page.
        assertTrue(mc.keyPress(GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_MOD_ALT));
        clickTile(1);
        assertEquals(AuraSelections.Choice.explicit("zephyrs_wrath"), stored());
    }

    @Test
    void logoutClearsTheClientStores() {
        // Sending the status packet to Bard reaches the local client, so the client performance
        // store holds a line before logout.
        EIPacketHandler.sendToPlayer(new PerformanceStatusS2CPacket(PerformanceStatusS2CPacket.Phase.WAITING, false,
                LYRE, "zephyrs_blessing", false, 1, 3, 0), bard);
        ClientSpellStatus.accept("zephyrs_blessing", SpellStatus.COOLDOWN, 200, "", false);
        // Each client store must hold something first; otherwise the checks after logout would
        // prove nothing.
        assertTrue(ClientAuraCatalog.received());
        assertNotNull(ClientInstrumentData.policy());
        assertNotNull(ClientPerformanceStatus.line());

        mc.logOut();
        assertFalse(ClientAuraCatalog.received());
        assertNull(ClientInstrumentData.policy());
        assertNull(ClientPerformanceStatus.line());
        // Logout returns the spell status to IDLE rather than keeping the COOLDOWN set above.
        assertEquals(SpellStatus.IDLE, ClientSpellStatus.status());
    }
}
