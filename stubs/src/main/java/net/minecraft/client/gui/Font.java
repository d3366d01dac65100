/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.client.gui.Font, only the members this mod calls. A fixed 6 px per character, 9 px lines. */
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    /** lineHeight */
    public final int f_92710_ = 9;

    /** width(String) */
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * 6;
    }

    /** width(FormattedText) */
    public int m_92852_(FormattedText text) {
        // Styles are ignored, so bold text measures the same as plain text, although the game adds
        // width for bold glyphs.
        return m_92895_(text.getString());
    }
}
