package com.telvovel.effectiveinstruments.client.widget;

import com.telvovel.effectiveinstruments.aura.AuraPreset;
import com.telvovel.effectiveinstruments.client.ClientAuraCatalog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Best-effort icon rendering for selector tiles/buttons. A tile whose icon texture can't
 * actually be loaded on this client shows a first-letter fallback instead of a missing-texture
 * cube. Icons from outside this mod's namespace also get a small state frame.
 */
@OnlyIn(Dist.CLIENT)
public final class AuraIcons {

    /**
     * Per-texture lookup results, kept until clearCache; a texture that becomes loadable later
     * still reads as absent until the cache is cleared.
     */
    private static final Map<ResourceLocation, Boolean> PRESENT = new ConcurrentHashMap<>();

    public static void clearCache() {
        PRESENT.clear();
    }

    public static boolean present(@Nullable ResourceLocation tex) {
        if (tex == null) return false;
        // Each texture is looked up once; a lookup that throws is cached as false, just like a
        // texture that is not found.
        return PRESENT.computeIfAbsent(tex, t -> {
            try {
                return Minecraft.m_91087_().m_91098_().m_213713_(t).isPresent();
            } catch (Throwable ignored) {
                return false;
            }
        });
    }

    /**
     * A preset with no catalog entry counts as available, so it gets no overlay.
     */
    public static boolean unavailable(AuraPreset preset) {
        return ClientAuraCatalog.entry(preset.id())
                .map(e -> !e.availability().available())
                .orElse(false);
    }

    /**
     * Draws {@code preset}'s icon (or its letter fallback) plus its state frame into the given box.
     * Returns whether a real icon texture was drawn.
     */
    public static boolean drawIcon(GuiGraphics g, AuraPreset preset, int x, int y, int w, int h, boolean selected) {
        // The selected texture is used only while selected and only when set; otherwise the plain
        // icon is used, and if that is null the letter fallback is drawn.
        ResourceLocation tex = selected && preset.selectedIconTexture() != null
                ? preset.selectedIconTexture() : preset.iconTexture();
        // Any namespace other than this mod's own counts as a spell icon, which is drawn 2 px
        // smaller and gets a state frame.
        boolean spellIcon = tex != null && !"effectiveinstruments".equals(tex.m_135827_());
        boolean drew = false;
        if (present(tex)) {
            // Capped at 16 px, with 2 px taken off for spell icons to leave room for the frame: an
            // 18x20 box gives 16 and a 12x12 box gives 10.
            int size = Math.min(16, Math.min(w, h) - (spellIcon ? 2 : 0));
            // Centered: w=20 with size=16 gives ix = x+2.
            int ix = x + (w - size) / 2;
            int iy = y + (h - size) / 2;
            try {
                g.m_280411_(tex, ix, iy, size, size, 0.0F, 0.0F, 16, 16, 16, 16);
                drew = true;
            } catch (Throwable ignored) {
                // A failed draw falls through to the letter fallback.
                drew = false;
            }
        }
        if (!drew) {
            Font font = Minecraft.m_91087_().f_91062_;
            String name = preset.displayName().getString();
            String letter = name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase();
            // Selected letters use the preset color forced opaque; unselected letters are grey.
            int letterColor = selected ? (0xFF000000 | (preset.color() & 0xFFFFFF)) : 0xFFAAAAAA;
            g.m_280056_(font, letter, x + (w - font.m_92895_(letter)) / 2, y + (h - font.f_92710_) / 2, letterColor, true);
        }
        // The state frame is drawn only around a real icon, never around a letter.
        if (spellIcon && drew) {
            frame(g, x, y, w, h, preset.isOffensive()
                    ? (selected ? 0xFFFF5555 : 0xFF992A2A)
                    : (selected ? 0xFF8CF08C : 0xFF2E8B2E));
        }
        // Drawn last, so the dimming and the red frame cover the icon and any state frame.
        if (unavailable(preset)) {
            g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, 0xAA101010);
            frame(g, x, y, w, h, 0xFFCC2222);
            // A faint diagonal slash so "unavailable" reads beyond color alone.
            for (int i = 1; i < Math.min(w, h) - 1; i++) {
                // One pixel per step along the diagonal from (x+1, y+1), stopping inside the
                // border.
                g.m_280509_(x + i, y + i, x + i + 1, y + i + 1, 0xFFCC2222);
            }
        }
        return drew;
    }

    /**
     * A 1 px border along the inside of the box; the corner pixels are painted twice.
     */
    public static void frame(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    private AuraIcons() {}
}
