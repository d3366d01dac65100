/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.client.gui.narration.NarrationElementOutput, only the members this mod calls. */
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    /** add(type, Component) */
    void m_169146_(NarratedElementType type, Component contents);
}
