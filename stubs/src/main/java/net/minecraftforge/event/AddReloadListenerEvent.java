/* Stand-in for Forge 47 (not Forge): net.minecraftforge.event.AddReloadListenerEvent (server data reload: mods add their listeners, the host runs them after vanilla's). */
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    /**
     * This stub takes no arguments, while Forge's event also carries the server resources and
     * registry access.
     */
    public AddReloadListenerEvent() {
    }

    public void addListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** Host: the listeners in the order they were added. */
    public List<PreparableReloadListener> getListeners() {
        return Collections.unmodifiableList(listeners);
    }
}
