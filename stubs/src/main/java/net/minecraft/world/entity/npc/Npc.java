/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.entity.npc.Npc (a marker for villager-like creatures). */
package net.minecraft.world.entity.npc;

public interface Npc {
}
