/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.client.gui.Gui (the in-game HUD), only the members this mod calls. The action bar message is kept for the console to print, for 60 client ticks as in the game. */
package net.minecraft.client.gui;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class Gui {
    @Nullable
    private Component overlayMessage;
    private int overlayMessageTime;

    public Gui(Minecraft minecraft) {
    }

    /** setOverlayMessage(Component, animateColor): the action bar line. */
    public void m_93063_(Component message, boolean animate) {
        // The animate flag is ignored here; the game stores it to cycle the line's colour.
        this.overlayMessage = message;
        this.overlayMessageTime = 60;
    }

    /** Host: one client tick of the HUD; the action bar line fades after 60 ticks. */
    public void tickHud() {
        if (overlayMessageTime > 0 && --overlayMessageTime == 0) overlayMessage = null;
    }

    /** Host: the current action bar line, or null. */
    @Nullable
    public Component overlayMessage() {
        return overlayMessage;
    }
}
