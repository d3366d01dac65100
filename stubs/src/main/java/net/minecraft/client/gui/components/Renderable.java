/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.client.gui.components.Renderable, only the members this mod and the stand-ins call. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    /** render(GuiGraphics, mouseX, mouseY, partialTick) */
    void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
