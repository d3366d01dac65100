/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.util.Mth, only the members this mod and the stand-ins call. */
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** floor(double) */
    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }
}
