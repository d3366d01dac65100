/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.client.gui.GuiGraphics, only the members this mod calls. Nothing is rendered: every draw call is recorded, so the console can print what a frame shows. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    /** One recorded draw call: kind is text, fill, tooltip or blit. */
    public record Op(String kind, int x, int y, int x2, int y2, int color, String text) {}

    private final List<Op> ops = new ArrayList<>();

    /** drawString(Font, Component, x, y, color, dropShadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        String s = text.getString();
        ops.add(new Op("text", x, y, x + font.m_92895_(s), y + font.f_92710_, color, s));
        return x + font.m_92895_(s);
    }

    /** drawString(Font, String, x, y, color, dropShadow) */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        ops.add(new Op("text", x, y, x + font.m_92895_(text), y + font.f_92710_, color, text));
        return x + font.m_92895_(text);
    }

    /** fill(x1, y1, x2, y2, color) */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        ops.add(new Op("fill", x1, y1, x2, y2, color, ""));
    }

    /** renderComponentTooltip(Font, List<Component>, x, y) */
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        // Lines run down from the given point in 10 px steps. The game moves a tooltip 12 px right
        // of and above the point, keeps it on screen, and leaves an extra gap below the first
        // line.
        for (int i = 0; i < lines.size(); i++) {
            String s = lines.get(i).getString();
            ops.add(new Op("tooltip", x, y + i * 10, x + font.m_92895_(s), y + i * 10 + font.f_92710_, -1, s));
        }
    }

    /** blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight) */
    public void m_280411_(ResourceLocation texture, int x, int y, int w, int h, float u, float v,
                          int uWidth, int vHeight, int texWidth, int texHeight) {
        // The UV and texture-size arguments are ignored; only the texture id and the target
        // rectangle are recorded.
        ops.add(new Op("blit", x, y, x + w, y + h, -1, texture.toString()));
    }

    /** Host: the texts, tooltips and icons drawn, one line each, in drawing order. */
    public List<String> lines() {
        List<String> out = new ArrayList<>();
        for (Op op : ops) {
            switch (op.kind()) {
                case "text" -> out.add("[" + op.x() + "," + op.y() + "] " + op.text());
                case "tooltip" -> out.add("[" + op.x() + "," + op.y() + "] tooltip: " + op.text());
                case "blit" -> out.add("[" + op.x() + "," + op.y() + "] icon " + op.text());
                default -> { }
            }
        }
        return out;
    }
}
