/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.client.gui.narration.NarratedElementType. */
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    /**
     * The game also has POSITION here.
     */
    TITLE, HINT, USAGE
}
