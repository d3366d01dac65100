/* Stand-in for Forge 47 (not Forge): net.minecraftforge.fml.LogicalSide. */
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT,
    SERVER;
}
