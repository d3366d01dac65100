/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.item.TooltipFlag, only the members this mod and the stand-ins call (constants under plain names: only hosts use them). */
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    /** isAdvanced */
    boolean m_7050_();
}
