/* Stand-in for Forge 47 (not the loader): net.minecraftforge.client.gui.overlay.ForgeGui, the HUD that draws the registered overlays. */
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

public class ForgeGui extends Gui {
    public ForgeGui(Minecraft minecraft) {
        super(minecraft);
    }
}
