/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.InteractionResult, only the members this mod and the stand-ins call. */
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    PASS
}
