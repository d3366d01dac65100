/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.network.chat.HoverEvent, only the members this mod and the stand-ins call (text hovers). */
package net.minecraft.network.chat;

import java.util.Objects;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    JsonObject serialize() {
        JsonObject o = new JsonObject();
        o.addProperty("action", action.name);
        o.add("contents", Component.Serializer.toJsonTree((Component) value));
        return o;
    }

    @Nullable
    static HoverEvent deserialize(JsonObject o) {
        // Only show_text hovers are read, and show_item or show_entity give null, unlike
        // Minecraft, which parses those actions too.
        if (!o.has("action") || !Action.SHOW_TEXT_NAME.equals(o.get("action").getAsString())) return null;
        JsonElement contents = o.has("contents") ? o.get("contents") : o.get("value");
        return contents == null ? null : new HoverEvent(Action.f_130831_, Component.Serializer.fromJsonTree(contents));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof HoverEvent e && action == e.action && Objects.equals(value, e.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    @Override
    public String toString() {
        return "HoverEvent{action=" + action + ", value='" + value + "'}";
    }

    public static class Action<T> {
        private static final String SHOW_TEXT_NAME = "show_text";
        /** SHOW_TEXT */
        public static final Action<Component> f_130831_ = new Action<>(SHOW_TEXT_NAME);

        private final String name;

        private Action(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "<action " + name + ">";
        }
    }
}
