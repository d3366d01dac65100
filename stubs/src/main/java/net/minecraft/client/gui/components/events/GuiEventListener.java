/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.client.gui.components.events.GuiEventListener, only the members this mod and the stand-ins call. */
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** mouseClicked(x, y, button) */
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** keyPressed(keyCode, scanCode, modifiers) */
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }
}
