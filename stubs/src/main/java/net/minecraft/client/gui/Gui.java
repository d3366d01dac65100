/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.client.gui.Gui (the in-game HUD), only the members this mod calls. The action bar message is kept for the console to print. */
package net.minecraft.client.gui;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class Gui {
    protected final Minecraft minecraft;
    @Nullable
    private Component overlayMessage;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** setOverlayMessage(Component, animateColor): the action bar line. */
    public void m_93063_(Component message, boolean animate) {
        this.overlayMessage = message;
    }

    /** Host: the current action bar line, or null. */
    @Nullable
    public Component overlayMessage() {
        return overlayMessage;
    }
}
