/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.network.chat.Component, only the members this mod and the stand-ins call. getString() renders the text with translations resolved (net.minecraft.locale.Language). */
package net.minecraft.network.chat;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.Message;

import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends Message, FormattedText {
    /** getStyle */
    Style m_7383_();

    /** getContents */
    ComponentContents m_214077_();

    /** getSiblings */
    List<Component> m_7360_();

    /** The text of this node and all its siblings, in order. */
    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb);
        return sb.toString();
    }

    /** Host helper: appends the rendered text of this component and its siblings. */
    default void appendTo(StringBuilder sb) {
        m_214077_().appendText(sb);
        for (Component sibling : m_7360_()) {
            sibling.appendTo(sb);
        }
    }

    /** copy: same contents, style and siblings. */
    default MutableComponent m_6881_() {
        return new MutableComponent(m_214077_(), new java.util.ArrayList<>(m_7360_()), m_7383_());
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.m_237204_(new LiteralContents(text));
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.m_237204_(new TranslatableContents(key, null));
    }

    /** translatable with arguments (Components render as their text, others with String.valueOf). */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.m_237204_(new TranslatableContents(key, args));
    }

    /** empty */
    static MutableComponent m_237119_() {
        return MutableComponent.m_237204_(ComponentContents.EMPTY);
    }

    /** Minecraft's JSON text format, used by FriendlyByteBuf.writeComponent/readComponent. */
    class Serializer {
        private Serializer() {}

        /** toJson */
        public static String m_130703_(Component component) {
            return toJsonTree(component).toString();
        }

        /** fromJson(String) */
        public static MutableComponent m_130701_(String json) {
            return fromJsonTree(JsonParser.parseString(json));
        }

        public static JsonElement toJsonTree(Component c) {
            JsonObject o = new JsonObject();
            ComponentContents contents = c.m_214077_();
            if (contents instanceof LiteralContents lit) {
                o.addProperty("text", lit.text());
            } else if (contents instanceof TranslatableContents tr) {
                o.addProperty("translate", tr.getKey());
                if (tr.getArgs().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : tr.getArgs()) {
                        with.add(a instanceof Component ac ? toJsonTree(ac) : new JsonPrimitive(String.valueOf(a)));
                    }
                    o.add("with", with);
                }
            } else {
                o.addProperty("text", "");
            }
            c.m_7383_().writeJson(o);
            if (!c.m_7360_().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component s : c.m_7360_()) extra.add(toJsonTree(s));
                o.add("extra", extra);
            }
            return o;
        }

        public static MutableComponent fromJsonTree(JsonElement e) {
            if (e.isJsonPrimitive()) {
                return m_237113_(e.getAsString());
            }
            if (e.isJsonArray()) {
                MutableComponent out = null;
                for (JsonElement part : e.getAsJsonArray()) {
                    MutableComponent c = fromJsonTree(part);
                    if (out == null) out = c; else out.m_7220_(c);
                }
                if (out == null) throw new JsonParseException("Unexpected empty array of components");
                return out;
            }
            if (!e.isJsonObject()) throw new JsonParseException("Don't know how to turn " + e + " into a Component");
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("text")) {
                String text = o.get("text").getAsString();
                c = text.isEmpty() ? m_237119_() : m_237113_(text);
            } else if (o.has("translate")) {
                // A fallback field is ignored when read, and is never written, unlike Minecraft,
                // which keeps it on the translation.
                String key = o.get("translate").getAsString();
                if (o.has("with")) {
                    JsonArray with = o.getAsJsonArray("with");
                    Object[] args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) {
                        JsonElement a = with.get(i);
                        // Object arguments always stay components here, whereas Minecraft turns an
                        // unstyled literal without siblings back into a plain string.
                        args[i] = a.isJsonPrimitive() ? a.getAsString() : fromJsonTree(a);
                    }
                    c = m_237110_(key, args);
                } else {
                    c = m_237115_(key);
                }
            } else {
                // Objects with score, selector, keybind or nbt contents also throw here, while
                // Minecraft's serializer reads them.
                throw new JsonParseException("Don't know how to turn " + e + " into a Component");
            }
            if (o.has("extra")) {
                JsonArray extra = o.getAsJsonArray("extra");
                if (extra.isEmpty()) throw new JsonParseException("Unexpected empty array of components");
                for (JsonElement s : extra) c.m_7220_(fromJsonTree(s));
            }
            c.m_130948_(Style.readJson(o));
            return c;
        }
    }
}
