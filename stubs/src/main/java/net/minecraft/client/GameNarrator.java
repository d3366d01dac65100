/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.client.GameNarrator, only the members this mod calls. What would be spoken is kept for the console. */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GameNarrator {
    private final List<String> spoken = new ArrayList<>();

    /** sayNow(Component) */
    public void m_168785_(Component message) {
        // This always records the message, while the game speaks it only when narration is turned
        // on.
        spoken.add(message.getString());
    }

    /** Host: everything narrated so far, oldest first. */
    public List<String> spoken() {
        return List.copyOf(spoken);
    }
}
