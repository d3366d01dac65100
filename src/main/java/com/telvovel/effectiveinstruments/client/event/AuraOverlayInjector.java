/*
 * Keeps at most one aura selector strip, tied to the instrument screen it was built for, in the
 * static field open, and routes Forge client events to it. Screen init picks the tier and builds a
 * SelectorController seeded from the last remembered server selection. Key presses go through the
 * controller first, and the post-render pass draws status lines under the strip. Server selection
 * packets and catalog changes update the open controller. Logout wipes every client cache so
 * nothing carries over to the next server.
 */
package com.telvovel.effectiveinstruments.client.event;

import com.telvovel.effectiveinstruments.aura.BuffTier;
import com.telvovel.effectiveinstruments.aura.SelectionMode;
import com.telvovel.effectiveinstruments.client.ClientAuraCatalog;
import com.telvovel.effectiveinstruments.client.ClientInstrumentData;
import com.telvovel.effectiveinstruments.client.ClientPerformanceStatus;
import com.telvovel.effectiveinstruments.client.ClientSpellStatus;
import com.telvovel.effectiveinstruments.client.widget.AuraIcons;
import com.telvovel.effectiveinstruments.client.widget.AuraSelectorWidget;
import com.telvovel.effectiveinstruments.client.widget.SelectorController;
import com.telvovel.effectiveinstruments.compat.immersivemelodies.client.ImmersiveMelodiesScreenBridge;
import com.telvovel.effectiveinstruments.config.EIClientConfig;
import com.telvovel.effectiveinstruments.network.EIPacketHandler;
import com.telvovel.effectiveinstruments.network.packet.ClientPresentationC2SPacket;
import com.telvovel.effectiveinstruments.network.packet.SyncAuraSelectionS2CPacket;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Embeds the aura selector strip into instrument screens: Immersive Melodies screens get the
 * MOBILE strip for the held instrument, Genshin Instruments screens (and the screens of mods built
 * on them) the STATIONARY strip. Alt-key input is forwarded to the strip, because instrument
 * screens play notes on plain keys and the strip never holds focus. While a strip is shown it also
 * draws the spell status and the fallback reason under itself.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "effectiveinstruments", value = Dist.CLIENT)
public final class AuraOverlayInjector {
    /** Genshin Instruments' base instrument screen, matched by name so nothing of it is linked. */
    static final String GENSHIN_INSTRUMENT_SCREEN =
            "com.cstav.genshinstrument.client.gui.screen.instrument.partial.InstrumentScreen";
    /** How long a refused choice stays marked under the strip. */
    static final long REFUSED_MILLIS = 3000;

    /**
     * Map key for LAST_SELECTION; a null instrument is a valid key of its own, so a sync without
     * an instrument is remembered apart from per-instrument ones.
     */
    private record Key(BuffTier tier, @Nullable ResourceLocation instrumentId) {}

    /**
     * Binds one controller and its current widget to the screen they were built for; the
     * controller outlives a resize, while the widget is replaced on each init.
     */
    private static final class Overlay {
        final Screen screen;
        final SelectorController controller;
        AuraSelectorWidget widget;
        /**
         * Wall-clock milliseconds of the server's last refusal on this strip, or -1 when the last
         * applied sync was accepted.
         */
        long refusedAtMillis = -1;

        Overlay(Screen screen, SelectorController controller) {
            this.screen = screen;
            this.controller = controller;
        }
    }

    /** The last server state per tier and instrument, so a strip opened later starts right. */
    private static final Map<Key, SyncAuraSelectionS2CPacket> LAST_SELECTION = new HashMap<>();
    /** The instrument of the last STATIONARY sync: the server sends one when an instrument opens. */
    @Nullable
    private static ResourceLocation lastStationaryInstrument;
    /**
     * The single strip shown now; every handler first checks that its screen is the event's
     * screen, so events of other screens leave it alone.
     */
    @Nullable
    private static Overlay open;

    /**
     * After a screen's init, a resize of the open screen only rebuilds the widget. Otherwise the
     * screen kind gives the tier, the catalog must have arrived, the strip must have choices, and
     * the remembered selection for that tier and instrument is applied before the widget is added
     * and the overlay becomes open.
     */
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        // Init also runs again on a resize: the same strip is added back, laid out for the new
        // width, and keeps its focus and page.
        if (open != null && open.screen == screen) {
            open.widget = new AuraSelectorWidget(screen.f_96543_, open.controller);
            event.addListener(open.widget);
            return;
        }
        BuffTier tier;
        // Immersive Melodies is checked first, so a screen matching both kinds gets MOBILE.
        if (ImmersiveMelodiesScreenBridge.isImmersiveMelodiesScreen(screen)) {
            tier = BuffTier.MOBILE;
        } else if (isGenshinInstrumentScreen(screen)) {
            tier = BuffTier.STATIONARY;
        } else {
            return;
        }
        // Before the catalog arrives no strip is made, and onCatalogChanged only touches an open
        // strip, so this screen stays without one.
        if (!ClientAuraCatalog.received()) return;
        ResourceLocation instrument = heldInstrument(tier);
        SelectorController controller = new SelectorController(tier, instrument);
        // With only Off there is nothing to choose between.
        if (!controller.hasChoices()) return;
        // Seeds the new strip with the server's last answer for this exact tier and instrument,
        // such as the STATIONARY sync sent when the instrument opened; with none, the controller
        // is left as constructed.
        SyncAuraSelectionS2CPacket last = LAST_SELECTION.get(new Key(tier, instrument));
        if (last != null) controller.accept(last);
        Overlay overlay = new Overlay(screen, controller);
        overlay.widget = new AuraSelectorWidget(screen.f_96543_, controller);
        event.addListener(overlay.widget);
        // Replaces any earlier overlay, so a strip for a previous screen stops receiving events.
        open = overlay;
    }

    /**
     * Only the strip's own screen clears it; closing an unrelated screen keeps the strip.
     */
    @SubscribeEvent
    public static void onScreenClosing(ScreenEvent.Closing event) {
        if (open != null && open.screen == event.getScreen()) open = null;
    }

    @SubscribeEvent
    public static void onKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        Overlay overlay = open;
        if (overlay == null || overlay.screen != event.getScreen()) return;
        // The controller only takes keys while Alt is held; a taken key never reaches the
        // instrument screen, so it plays no note.
        if (overlay.controller.key(event.getKeyCode(), event.getModifiers())) event.setCanceled(true);
    }

    /**
     * Runs after the screen has drawn, so the lines sit on top. Up to three right-aligned lines go
     * below the strip: the refused marker, the controller's reason line, then the spell status.
     * Each drawn line moves y down.
     */
    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        Overlay overlay = open;
        if (overlay == null || overlay.screen != event.getScreen()) return;
        GuiGraphics g = event.getGuiGraphics();
        Font font = Minecraft.m_91087_().f_91062_;
        SelectorController c = overlay.controller;
        // Lines sit under the strip, right-aligned with it.
        int right = c.x() + c.width();
        // Four pixels of gap below the strip.
        int y = c.y() + c.height() + 4;
        // Example: a refusal at 10000 ms stays marked while the clock is below 13000 ms; -1 never
        // shows it.
        if (overlay.refusedAtMillis >= 0 && System.currentTimeMillis() - overlay.refusedAtMillis < REFUSED_MILLIS) {
            y = line(g, font, Component.m_237115_("selector.effectiveinstruments.refused")
                    .m_130940_(ChatFormatting.RED), right, y);
        }
        Component reason = c.reasonLine();
        if (reason != null) y = line(g, font, reason, right, y);
        // The spell status belongs to the aura this instrument runs; Off runs none.
        if (c.mode() != SelectionMode.OFF && c.runningAuraId() != null
                && c.runningAuraId().equals(ClientSpellStatus.auraId())) {
            // The status is shown only when the client's spell status is for the aura this strip
            // runs, so another instrument's status never appears here.
            Component status = ClientSpellStatus.statusLine();
            if (status != null) line(g, font, status, right, y);
        }
    }

    /**
     * Places the text so it ends at x = right (its start is right minus the text width), drawn
     * with shadow, and returns the y for the next line: one font line height plus 2 pixels lower.
     */
    private static int line(GuiGraphics g, Font font, Component text, int right, int y) {
        g.m_280614_(font, text, right - font.m_92852_(text), y, -1, true);
        return y + font.f_92710_ + 2;
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // The server forgets the preferences at logout, so each login sends them again.
        sendPresentationPrefs();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Nothing of this server may carry over into the next one.
        ClientAuraCatalog.clear();
        ClientInstrumentData.clear();
        ClientPerformanceStatus.clear();
        ClientSpellStatus.clear();
        AuraIcons.clearCache();
        LAST_SELECTION.clear();
        // Without this reset, heldInstrument could return an instrument synced by the previous
        // server.
        lastStationaryInstrument = null;
        // Drops the overlay, so no event, packet or catalog change reaches a strip from the old
        // session.
        open = null;
    }

    /** A server selection: remembered per tier and instrument, and applied to the open strip. */
    public static void onServerSelection(SyncAuraSelectionS2CPacket p) {
        // Stored before the open check so a strip opened later starts from it; a newer sync for
        // the same tier and instrument replaces the older one.
        LAST_SELECTION.put(new Key(p.tier, p.instrumentId), p);
        // Only a STATIONARY sync that names an instrument updates this; a null one keeps the
        // previous instrument.
        if (p.tier == BuffTier.STATIONARY && p.instrumentId != null) lastStationaryInstrument = p.instrumentId;
        Overlay overlay = open;
        if (overlay == null) return;
        SelectorController c = overlay.controller;
        // A sync for the other tier is only remembered, not applied.
        if (p.tier != c.tier()) return;
        // An instrument mismatch is skipped only when both ids are known; if either is null the
        // sync applies. For example, a resend for a null instrument still reaches a strip built
        // for an instrument.
        if (c.instrumentId() != null && p.instrumentId != null && !c.instrumentId().equals(p.instrumentId)) return;
        c.accept(p);
        // A refused choice leaves the strip on the server's selection and is marked as refused.
        overlay.refusedAtMillis = p.rejected ? System.currentTimeMillis() : -1;
    }

    /** The catalog changed: the open strip rebuilds its choices and lays itself out again. */
    public static void onCatalogChanged() {
        Overlay overlay = open;
        if (overlay == null) return;
        overlay.controller.rebuild();
        // The widget may be null only if init never set it; otherwise the rebuilt choices are laid
        // out again at the screen's current width.
        if (overlay.widget != null) overlay.widget.relayout(overlay.screen.f_96543_);
    }

    /**
     * Sends this client's particle mode and reduced-motion choice to the server. A config reload
     * arrives on the config watcher's thread, so the send runs on the client thread, and not at all
     * without a connection (a reload at the title screen).
     */
    public static void sendPresentationPrefs() {
        Minecraft mc = Minecraft.m_91087_();
        mc.execute(() -> {
            if (mc.f_91074_ == null) return;
            EIPacketHandler.sendToServer(new ClientPresentationC2SPacket(
                    EIClientConfig.PARTICLES_MODE.get().ordinal(), EIClientConfig.REDUCED_MOTION.get()));
        });
    }

    /** True while a selector strip is shown on the current screen. */
    public static boolean anyOverlayOpen() {
        Overlay overlay = open;
        // Compares with the screen shown now, so a strip whose screen was replaced without a
        // closing event counts as not open.
        return overlay != null && Minecraft.m_91087_().f_91080_ == overlay.screen;
    }

    /**
     * Walks the class chain up to Object, so any subclass of the Genshin screen matches by class
     * name without linking that class; false when no class in the chain has that name.
     */
    static boolean isGenshinInstrumentScreen(Screen screen) {
        for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass()) {
            if (GENSHIN_INSTRUMENT_SCREEN.equals(c.getName())) return true;
        }
        return false;
    }

    /**
     * For STATIONARY, the instrument the server last synced a selection for (it sends one when an
     * instrument, held or placed, opens). Otherwise the instrument in the player's hands that the
     * tier maps, main hand first; else, for MOBILE, the first held item. Null when there is none.
     */
    @Nullable
    private static ResourceLocation heldInstrument(BuffTier tier) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return null;
        // A placed instrument is not held, so STATIONARY trusts the last sync. Before any sync it
        // falls back to the hand search below, which for STATIONARY returns null unless a held
        // item is mapped.
        if (tier == BuffTier.STATIONARY && lastStationaryInstrument != null) return lastStationaryInstrument;
        ResourceLocation firstHeld = null;
        // Main hand, then offhand; the first mapped item wins. Example: an unmapped main-hand item
        // with a mapped offhand item gives the offhand id. An unmapped main-hand item with nothing
        // mapped gives that item only for MOBILE.
        for (ItemStack stack : new ItemStack[]{player.m_21205_(), player.m_21206_()}) {
            // Empty hands are skipped, so a player holding nothing gets null.
            if (stack.m_41619_()) continue;
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (ClientAuraCatalog.isMapped(tier, id)) return id;
            if (firstHeld == null) firstHeld = id;
        }
        // An Immersive Melodies screen is opened from the held instrument, and the server ignores
        // a mobile choice without one; an unmapped one still gets the unmapped list.
        return tier == BuffTier.MOBILE ? firstHeld : null;
    }

    private AuraOverlayInjector() {}
}
