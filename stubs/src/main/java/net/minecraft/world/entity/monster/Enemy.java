/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.entity.monster.Enemy (a marker for hostile creatures). */
package net.minecraft.world.entity.monster;

public interface Enemy {
}
