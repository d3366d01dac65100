/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.util.profiling.ProfilerFiller, only the members the stand-ins call. */
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
