/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.network.chat.ClickEvent, only the members this mod and the stand-ins call. */
package net.minecraft.network.chat;

import java.util.Objects;

import javax.annotation.Nullable;

public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    /** getAction */
    public Action m_130622_() { return action; }
    /** getValue */
    public String m_130623_() { return value; }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ClickEvent e && action == e.action && Objects.equals(value, e.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    @Override
    public String toString() {
        return "ClickEvent{action=" + action + ", value='" + value + "'}";
    }

    /**
     * Actions carry no allowed-from-server flag here, whereas in Minecraft OPEN_FILE is marked as
     * not allowed from servers.
     */
    public enum Action {
        OPEN_URL("open_url"),
        OPEN_FILE("open_file"),
        RUN_COMMAND("run_command"),
        SUGGEST_COMMAND("suggest_command"),
        CHANGE_PAGE("change_page"),
        COPY_TO_CLIPBOARD("copy_to_clipboard");

        private final String name;

        Action(String name) {
            this.name = name;
        }

        /** getName */
        public String m_130645_() { return name; }

        /** getByName */
        @Nullable
        public static Action m_130646_(String name) {
            for (Action a : values()) if (a.name.equals(name)) return a;
            return null;
        }
    }
}
