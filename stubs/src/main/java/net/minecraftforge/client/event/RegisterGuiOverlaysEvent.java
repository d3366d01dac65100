/* Stand-in for Forge 47 (not the loader): net.minecraftforge.client.event.RegisterGuiOverlaysEvent (mod bus), only the members this mod calls. */
package net.minecraftforge.client.event;

import java.util.Map;

import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final Map<String, IGuiOverlay> overlays;

    /** Host: overlays are added to this ordered map (Minecraft.guiOverlays), drawn in its order. */
    public RegisterGuiOverlaysEvent(Map<String, IGuiOverlay> overlays) {
        this.overlays = overlays;
    }

    /** Drawn above every other overlay. */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        if (overlays.containsKey(id)) throw new IllegalStateException("Duplicate GUI overlay " + id);
        overlays.put(id, overlay);
    }
}
