/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.core.Direction, the six block faces (only the constants are used). */
package net.minecraft.core;

/**
 * Only UP exists in this stub; Minecraft's Direction also has DOWN, NORTH, SOUTH, WEST and EAST.
 */
public enum Direction {
    UP
}
