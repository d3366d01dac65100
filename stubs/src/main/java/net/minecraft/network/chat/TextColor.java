/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.network.chat.TextColor, an RGB text colour, named when it comes from a ChatFormatting. */
package net.minecraft.network.chat;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    @Nullable private final String name;

    private TextColor(int value, @Nullable String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    /** serialize: the colour's name, or #RRGGBB. */
    public String m_131274_() {
        return name != null ? name : String.format("#%06X", value);
    }

    /** fromLegacyFormat: null for a format that is not a colour. */
    @Nullable
    public static TextColor m_131270_(ChatFormatting format) {
        // Builds a new instance on every call, whereas Minecraft hands out one cached instance per
        // colour format; the instances still compare equal with equals, but not with ==.
        return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
    }

    /** fromRgb */
    public static TextColor m_131266_(int rgb) {
        return new TextColor(rgb, null);
    }

    /** parseColor: "#RRGGBB" or a colour name; null when neither. */
    @Nullable
    public static TextColor m_131268_(String text) {
        if (text.startsWith("#")) {
            try {
                return m_131266_(Integer.parseInt(text.substring(1), 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        ChatFormatting f = ChatFormatting.getByName(text);
        return f == null ? null : m_131270_(f);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof TextColor c && value == c.value && Objects.equals(name, c.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, name);
    }

    @Override
    public String toString() {
        return m_131274_();
    }
}
