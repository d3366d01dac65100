/* Stand-in for Forge 47 (not Forge): net.minecraftforge.api.distmarker.Dist, the physical sides. */
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER;
}
