/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.util.Mth, only the members this mod and the stand-ins call. */
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** floor(double) */
    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    /** clamp(int, int, int) */
    public static int m_14045_(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /** clamp(float, float, float) */
    public static float m_14036_(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }

    /** clamp(double, double, double) */
    public static double m_14008_(double value, double min, double max) {
        return Math.min(Math.max(value, min), max);
    }

    /** lerp(double, double, double) */
    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }
}
