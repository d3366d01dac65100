package com.telvovel.effectiveinstruments.compat.immersivemelodies.client;

import java.util.Set;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Identifies the Immersive Melodies screens by exact fully-qualified class name. No symbols from those
 * classes are linked: this only inspects the runtime class name, making it safe to reference even when
 * Immersive Melodies is absent.
 */
@OnlyIn(Dist.CLIENT)
public final class ImmersiveMelodiesScreenBridge {
    /**
     * Matching is by exact name only. A subclass or a relocated class of either screen is not
     * recognised.
     */
    private static final Set<String> IM_SCREEN_CLASSES = Set.of(
            "immersive_melodies.client.gui.ImmersiveMelodiesScreen",
            "immersive_melodies.client.gui.ImmersiveMelodiesFreePlayingScreen");
    private static final String FREE_PLAY_SCREEN = "immersive_melodies.client.gui.ImmersiveMelodiesFreePlayingScreen";

    public static boolean isImmersiveMelodiesScreen(Screen screen) {
        // The screen must be non-null, because getClass() on null throws.
        return IM_SCREEN_CLASSES.contains(screen.getClass().getName());
    }

    /**
     * True when the screen is Immersive Melodies' <em>free-playing</em> screen — as opposed to song
     * selection.
     */
    public static boolean isFreePlayScreen(Screen screen) {
        return FREE_PLAY_SCREEN.equals(screen.getClass().getName());
    }

    private ImmersiveMelodiesScreenBridge() {
    }
}
