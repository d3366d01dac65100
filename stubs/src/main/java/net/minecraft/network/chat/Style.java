/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.network.chat.Style, only the members this mod and the stand-ins call (immutable; unset fields inherit). */
package net.minecraft.network.chat;

import java.util.Objects;

import javax.annotation.Nullable;

import com.google.gson.JsonObject;

import net.minecraft.ChatFormatting;

public final class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null, null, null);

    @Nullable private final TextColor color;
    @Nullable private final Boolean bold;
    @Nullable private final Boolean italic;
    @Nullable private final Boolean underlined;
    @Nullable private final Boolean strikethrough;
    @Nullable private final Boolean obfuscated;
    @Nullable private final ClickEvent clickEvent;
    @Nullable private final HoverEvent hoverEvent;
    @Nullable private final String insertion;

    private Style(@Nullable TextColor color, @Nullable Boolean bold, @Nullable Boolean italic, @Nullable Boolean underlined,
                  @Nullable Boolean strikethrough, @Nullable Boolean obfuscated, @Nullable ClickEvent clickEvent,
                  @Nullable HoverEvent hoverEvent, @Nullable String insertion) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
    }

    /** isEmpty */
    public boolean m_131179_() { return this == f_131099_ || equals(f_131099_); }
    /** getClickEvent */
    @Nullable public ClickEvent m_131182_() { return clickEvent; }

    /** withColor(TextColor) */
    public Style m_131148_(@Nullable TextColor c) {
        return new Style(c, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
    }
    /** withColor(ChatFormatting) */
    public Style m_131140_(@Nullable ChatFormatting f) {
        return m_131148_(f == null ? null : TextColor.m_131270_(f));
    }
    /** withClickEvent */
    public Style m_131142_(@Nullable ClickEvent e) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, e, hoverEvent, insertion);
    }
    /** withHoverEvent */
    public Style m_131144_(@Nullable HoverEvent e) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, e, insertion);
    }

    /** applyFormat: a colour sets the colour, a format sets its flag, RESET clears everything. */
    public Style m_131157_(ChatFormatting f) {
        TextColor c = color;
        Boolean b = bold, i = italic, s = strikethrough, u = underlined, o = obfuscated;
        switch (f) {
            case OBFUSCATED -> o = true;
            case BOLD -> b = true;
            case STRIKETHROUGH -> s = true;
            case UNDERLINE -> u = true;
            case ITALIC -> i = true;
            case RESET -> { return f_131099_; }
            default -> c = TextColor.m_131270_(f);
        }
        return new Style(c, b, i, u, s, o, clickEvent, hoverEvent, insertion);
    }

    /** applyFormats */
    public Style m_131152_(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.m_131157_(f);
        return s;
    }

    /** Host helper: writes the set fields in Minecraft's JSON text form. */
    void writeJson(JsonObject o) {
        if (color != null) o.addProperty("color", color.m_131274_());
        if (bold != null) o.addProperty("bold", bold);
        if (italic != null) o.addProperty("italic", italic);
        if (underlined != null) o.addProperty("underlined", underlined);
        if (strikethrough != null) o.addProperty("strikethrough", strikethrough);
        if (obfuscated != null) o.addProperty("obfuscated", obfuscated);
        if (insertion != null) o.addProperty("insertion", insertion);
        if (clickEvent != null) {
            JsonObject e = new JsonObject();
            e.addProperty("action", clickEvent.m_130622_().m_130645_());
            e.addProperty("value", clickEvent.m_130623_());
            o.add("clickEvent", e);
        }
        if (hoverEvent != null) o.add("hoverEvent", hoverEvent.serialize());
    }

    /** Host helper: reads the style fields of a JSON text object. */
    static Style readJson(JsonObject o) {
        TextColor c = o.has("color") ? TextColor.m_131268_(o.get("color").getAsString()) : null;
        ClickEvent click = null;
        if (o.has("clickEvent")) {
            JsonObject e = o.getAsJsonObject("clickEvent");
            ClickEvent.Action a = ClickEvent.Action.m_130646_(e.get("action").getAsString());
            // Any known action is accepted, including open_file, whereas Minecraft drops click
            // events whose action is not allowed from servers.
            if (a != null && e.has("value")) click = new ClickEvent(a, e.get("value").getAsString());
        }
        HoverEvent hover = o.has("hoverEvent") ? HoverEvent.deserialize(o.getAsJsonObject("hoverEvent")) : null;
        // There is no font field, so a font key in the JSON is dropped and never written, unlike
        // Minecraft, which keeps it and compares it in equals.
        Style s = new Style(c, bool(o, "bold"), bool(o, "italic"), bool(o, "underlined"), bool(o, "strikethrough"),
                bool(o, "obfuscated"), click, hover, o.has("insertion") ? o.get("insertion").getAsString() : null);
        return s.equals(f_131099_) ? f_131099_ : s;
    }

    @Nullable
    private static Boolean bool(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsBoolean() : null;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated)
                && Objects.equals(clickEvent, s.clickEvent) && Objects.equals(hoverEvent, s.hoverEvent)
                && Objects.equals(insertion, s.insertion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
    }

    @Override
    public String toString() {
        JsonObject o = new JsonObject();
        writeJson(o);
        return o.toString();
    }
}
