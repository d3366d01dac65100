/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.level.GameType. */
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    /**
     * ADVENTURE is absent here, unlike Minecraft, so SPECTATOR's ordinal is 2, not 3.
     */
    SPECTATOR
}
