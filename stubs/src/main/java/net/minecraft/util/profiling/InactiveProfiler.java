/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.util.profiling.InactiveProfiler, the profiler that records nothing (Minecraft's default outside debug profiling). */
package net.minecraft.util.profiling;

public final class InactiveProfiler implements ProfilerFiller {
    public static final InactiveProfiler INSTANCE = new InactiveProfiler();

    private InactiveProfiler() {}
}
