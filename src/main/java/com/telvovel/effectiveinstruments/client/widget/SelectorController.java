/*
 * Holds the on-screen selector strip for one instrument and tier. rebuild() fills an ordered
 * choice list from ClientAuraCatalog, and accept() copies the server's current selection from sync
 * packets. layout() turns the choice list and current page into cell rectangles in the top-right
 * corner. render(), click() and key() read those rectangles, so layout() must run after rebuild()
 * and before drawing or input; click() and key() re-run it with the stored screen width. Choosing
 * a cell only sends a SelectAuraC2SPacket; the shown selection changes only when a later sync
 * reaches accept().
 */
package com.telvovel.effectiveinstruments.client.widget;

import com.telvovel.effectiveinstruments.aura.AuraPreset;
import com.telvovel.effectiveinstruments.aura.BuffTier;
import com.telvovel.effectiveinstruments.aura.SelectionMode;
import com.telvovel.effectiveinstruments.aura.SelectionRules;
import com.telvovel.effectiveinstruments.client.ClientAuraCatalog;
import com.telvovel.effectiveinstruments.config.EIClientConfig;
import com.telvovel.effectiveinstruments.network.EIPacketHandler;
import com.telvovel.effectiveinstruments.network.packet.SelectAuraC2SPacket;
import com.telvovel.effectiveinstruments.network.packet.SyncAuraSelectionS2CPacket;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * One selector strip — the presentation state for a single instrument. The layout is recomputed by
 * {@link #layout(int)}; hover, focus, selection and page are mutable.
 *
 * <p>Choice order is fixed:
 * {@code Default} (mapped only) → {@code Off} → explicit presets in the allowed list order.
 */
@OnlyIn(Dist.CLIENT)
public final class SelectorController
{
    /** One result cell. Pure value; no rendering types. */
    public record Choice(SelectionMode mode, @Nullable AuraPreset preset)
    {
        /**
         * Modes must match first. For DEFAULT and OFF that is enough. EXPLICIT also needs the
         * cell's preset id to equal auraId, so a null auraId never matches an explicit cell.
         */
        boolean matches(SelectionMode m, @Nullable String auraId)
        {
            if (mode != m) return false;
            return mode != SelectionMode.EXPLICIT || (preset != null && preset.id().equals(auraId));
        }
    }

    private final BuffTier tier;
    @Nullable
    private final ResourceLocation instrumentId;

    /**
     * Indices into this list are shared by focus, the fifth slot of each rect and narration(), so
     * its order must stay stable between rebuilds.
     */
    private final List<Choice> choices = new ArrayList<>();
    private SelectionMode mode = SelectionMode.DEFAULT;
    @Nullable
    private String explicitId;
    @Nullable
    private String runningAuraId;
    private SelectionRules.Reason reason = SelectionRules.Reason.DEFAULT;

    /**
     * Index into choices, not into rects; -1 means nothing is focused yet.
     */
    private int focus = -1;
    private int page = 0;
    private boolean mapped;

    // ---- Layout, recomputed by layout() from live config ----
    private int x, y, width, height, tile, gap, perRow, perPage, pages, screenWidth;
    /**
     * Holds only the cells of the current page; the arrow cells live in prevRect and nextRect.
     */
    private final List<int[]> rects = new ArrayList<>(); // [x, y, w, h, choiceIndex]
    @Nullable
    private int[] prevRect, nextRect;

    public SelectorController(BuffTier tier, @Nullable ResourceLocation instrumentId)
    {
        this.tier = tier;
        this.instrumentId = instrumentId;
        rebuild();
    }

    public BuffTier tier()
    {
        return tier;
    }

    @Nullable
    public ResourceLocation instrumentId()
    {
        return instrumentId;
    }

    /** Re-derive the ordered choice list from the catalog. */
    public void rebuild()
    {
        choices.clear();
        mapped = ClientAuraCatalog.isMapped(tier, instrumentId);
        if (mapped) choices.add(new Choice(SelectionMode.DEFAULT, ClientAuraCatalog.mappedDefault(tier, instrumentId)));
        choices.add(new Choice(SelectionMode.OFF, null));
        for (AuraPreset p : ClientAuraCatalog.allowed(tier, instrumentId))
            choices.add(new Choice(SelectionMode.EXPLICIT, p));
        // Keeps a stale focus inside the list when it shrinks. Off is always added, so the list is
        // never empty and the clamp gives at least 0.
        if (focus >= choices.size()) focus = choices.size() - 1;
    }

    public boolean hasChoices()
    {
        // Off alone offers nothing to pick, so a lone Off cell counts as no choices.
        return choices.size() > 1;
    }

    /** Apply a server selection sync. No-op for another tier or instrument. */
    public void accept(SyncAuraSelectionS2CPacket msg)
    {
        if (msg.tier != tier) return;
        // A null id on either side is treated as a match, so only two known, differing ids reject
        // the packet.
        if (instrumentId != null && msg.instrumentId != null && !instrumentId.equals(msg.instrumentId)) return;
        this.mode = msg.mode;
        this.runningAuraId = msg.auraId;
        this.explicitId = msg.mode == SelectionMode.EXPLICIT ? msg.auraId : null;
        this.reason = msg.reason;
    }

    /** Lay out the strip into the top-right corner. */
    public void layout(int screenWidth)
    {
        this.screenWidth = screenWidth;
        double scale = EIClientConfig.OVERLAY_SCALE.get();
        int base = EIClientConfig.COMPACT_MODE.get() ? 14 : 18;
        // Scale multiplies the base size, with floors. At scale 1.5 and non-compact, tile is
        // round(27.0) = 27 and gap is round(4.5) = 5.
        this.tile = Math.max(10, (int)Math.round(base * scale));
        this.gap = Math.max(1, (int)Math.round((EIClientConfig.COMPACT_MODE.get() ? 2 : 3) * scale));

        int maxRowWidth = (int)(screenWidth * 0.60);
        // Each cell after the first needs tile + gap, so one gap is added back. With width 400,
        // tile 18 and gap 3: (240 + 3) / 21 = 11 per row, capped by the number of choices.
        this.perRow = Math.max(1, Math.min(choices.size(), (maxRowWidth + gap) / (tile + gap)));
        int maxRows = EIClientConfig.MAX_ROWS.get();
        int capacity = perRow * maxRows;
        // Two slots per page are spent on the Prev/Next controls when paging is needed.
        this.perPage = choices.size() > capacity ? Math.max(1, capacity - 2) : capacity;
        // Ceiling division. With 30 choices, 11 per row and 2 rows: capacity 22 is too small, so
        // perPage is 20 and pages is (30 + 19) / 20 = 2. The page is then clamped in case the
        // choices or screen shrank.
        this.pages = Math.max(1, (choices.size() + perPage - 1) / perPage);
        if (page >= pages) page = pages - 1;

        // Counts only the cells on this page plus both arrows. On the example's second page that
        // is min(20, 10) + 2 = 12 slots, giving 2 rows of 11 columns.
        int shown = Math.min(perPage, choices.size() - page * perPage) + (pages > 1 ? 2 /* prev+next */ : 0);
        int rows = Math.max(1, (shown + perRow - 1) / perRow);
        int cols = Math.min(perRow, shown);
        this.width = cols * tile + (cols - 1) * gap;
        this.height = rows * tile + (rows - 1) * gap;
        // Right-aligns the strip with a 6 px margin from the right and top edges.
        this.x = screenWidth - width - 6;
        this.y = 6;

        rects.clear();
        nextRect = prevRect = null;
        int slot = 0;
        // Prev takes slot 0 and Next the slot after the last cell. On a short final page, Next
        // therefore follows the last cell rather than staying in a fixed place.
        if (pages > 1) prevRect = rect(slot++);
        for (int i = page * perPage; i < Math.min(choices.size(), (page + 1) * perPage); i++)
        {
            int[] r = rect(slot++);
            rects.add(new int[]{r[0], r[1], r[2], r[3], i});
        }
        if (pages > 1) nextRect = rect(slot);
    }

    private int[] rect(int slot)
    {
        // Slots fill row by row from the strip's left edge, one tile plus gap apart.
        int col = slot % perRow;
        int row = slot / perRow;
        return new int[]{x + col * (tile + gap), y + row * (tile + gap), tile, tile};
    }

    public int x() { return x; }
    public int y() { return y; }
    public int width() { return width; }
    public int height() { return height; }

    public void render(GuiGraphics g, int mouseX, int mouseY)
    {
        Font font = Minecraft.m_91087_().f_91062_;
        Choice hovered = null;
        for (int[] r : rects)
        {
            Choice c = choices.get(r[4]);
            boolean selected = c.matches(mode, explicitId);
            boolean focused = r[4] == focus;
            boolean over = inside(r, mouseX, mouseY);
            drawChoice(g, font, c, r[0], r[1], r[2], selected, focused, over);
            if (over) hovered = c;
        }
        if (prevRect != null) drawArrow(g, font, prevRect, "‹", page > 0);
        if (nextRect != null) drawArrow(g, font, nextRect, "›", page < pages - 1);

        if (!EIClientConfig.SHOW_TOOLTIPS.get()) return;
        // A hovered cell wins. Otherwise the focused choice gets a tooltip, so keyboard users
        // still see details.
        Choice tip = hovered != null ? hovered : (focus >= 0 && focus < choices.size() ? choices.get(focus) : null);
        if (tip != null && (hovered != null || focus >= 0))
        {
            int tx = hovered != null ? mouseX : x;
            // Mouse tooltips follow the cursor. Focus tooltips sit 14 px below the strip's left
            // edge.
            int ty = hovered != null ? mouseY : y + height + 14;
            g.m_280666_(font, tooltip(tip), tx, ty);
        }
    }

    private void drawChoice(GuiGraphics g, Font font, Choice c, int x, int y, int s,
                            boolean selected, boolean focused, boolean hovered)
    {
        // Backplate (class-tinted) + glyph.
        if (c.mode() == SelectionMode.EXPLICIT && c.preset() != null)
        {
            AuraPreset p = c.preset();
            // The preset colour's RGB is kept and the alpha is replaced: strong when selected,
            // lighter when hovered, plain translucent black otherwise.
            int bg = selected ? (0xAA000000 | (p.color() & 0x00FFFFFF))
                    : hovered ? (0x66000000 | (p.color() & 0x00FFFFFF)) : 0x44000000;
            g.m_280509_(x, y, x + s, y + s, bg);
            AuraIcons.drawIcon(g, p, x, y, s, s, selected);
            // Offensive and support presets differ by border colour and arrow glyph, not hue alone.
            int border = p.isOffensive() ? (selected ? 0xFFFF5555 : 0xFF882222) : (selected ? 0xFFFFFFFF : 0xFF666666);
            AuraIcons.frame(g, x, y, s, s, border);
            // The direction glyph goes in the cell's bottom-right corner.
            g.m_280056_(font, p.isOffensive() ? "▼" : "▲", x + s - 6, y + s - 8,
                    p.isOffensive() ? 0xFFFF6666 : 0xFF88FF88, true);
        }
        else
        {
            boolean off = c.mode() == SelectionMode.OFF;
            g.m_280509_(x, y, x + s, y + s, selected ? 0xCC303030 : hovered ? 0x88303030 : 0x55202020);
            AuraIcons.frame(g, x, y, s, s, selected ? 0xFFFFFFFF : 0xFF777777);
            String label = off ? "∅" : "D";
            // Centres the label horizontally by its measured width; 8 is used as the text height
            // for vertical centring.
            g.m_280056_(font, label, x + (s - font.m_92895_(label)) / 2, y + (s - 8) / 2,
                    off ? 0xFFBBBBBB : 0xFFFFE08A, true);
        }
        // Selected ring sits outside the frame; the focus ring sits outside that.
        if (selected) ring(g, x - 1, y - 1, s + 2, 0xFFAAFF88);
        // Each ring grows by one pixel per side, so the selected and focus rings don't overlap.
        if (focused) ring(g, x - 2, y - 2, s + 4, 0xFFFFFF55);
    }

    private static void drawArrow(GuiGraphics g, Font font, int[] r, String label, boolean enabled)
    {
        g.m_280509_(r[0], r[1], r[0] + r[2], r[1] + r[3], 0x55202020);
        AuraIcons.frame(g, r[0], r[1], r[2], r[3], enabled ? 0xFFAAAAAA : 0xFF444444);
        g.m_280056_(font, label, r[0] + (r[2] - font.m_92895_(label)) / 2, r[1] + (r[3] - 8) / 2,
                enabled ? 0xFFFFFFFF : 0xFF555555, true);
    }

    private static void ring(GuiGraphics g, int x, int y, int s, int color)
    {
        // Four one-pixel strips: top, bottom, left and right edges of an s-by-s square.
        g.m_280509_(x, y, x + s, y + 1, color);
        g.m_280509_(x, y + s - 1, x + s, y + s, color);
        g.m_280509_(x, y, x + 1, y + s, color);
        g.m_280509_(x + s - 1, y, x + s, y + s, color);
    }

    private List<Component> tooltip(Choice c)
    {
        List<Component> lines = new ArrayList<>();
        switch (c.mode())
        {
            case DEFAULT -> {
                lines.add(Component.m_237115_("selector.effectiveinstruments.default")
                        .m_130940_(ChatFormatting.YELLOW));
                if (c.preset() != null)
                    lines.add(Component.m_237110_("selector.effectiveinstruments.default.detail", c.preset().displayName())
                            .m_130940_(ChatFormatting.GRAY));
            }
            case OFF -> {
                lines.add(Component.m_237115_("selector.effectiveinstruments.off").m_130940_(ChatFormatting.WHITE));
                lines.add(Component.m_237115_("selector.effectiveinstruments.off.detail").m_130940_(ChatFormatting.GRAY));
            }
            case EXPLICIT -> {
                if (c.preset() != null) lines.addAll(AuraTooltip.lines(c.preset()));
            }
        }
        // Every choice except Off gets an extra note when this instrument has no mapping.
        if (!mapped && c.mode() != SelectionMode.OFF)
            lines.add(Component.m_237115_("selector.effectiveinstruments.unmapped")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        return lines;
    }

    /** The fallback explanation line, or null when nothing is wrong. */
    @Nullable
    public Component reasonLine()
    {
        return switch (reason)
        {
            case SAVED_CHOICE_UNAVAILABLE -> Component.m_237115_(
                    "selector.effectiveinstruments.reason.saved_unavailable").m_130940_(ChatFormatting.GOLD);
            case DEFAULT_UNAVAILABLE -> Component.m_237115_(
                    "selector.effectiveinstruments.reason.default_unavailable").m_130940_(ChatFormatting.GOLD);
            case NO_MAPPING -> Component.m_237115_("selector.effectiveinstruments.reason.no_mapping")
                    .m_130940_(ChatFormatting.GRAY);
            // Any other reason, including DEFAULT, gives no line, so callers must handle null.
            default -> null;
        };
    }

    // ---- Input ----

    /** @return true if the click was consumed. */
    public boolean click(double mx, double my, int button)
    {
        // Only the primary button is handled; other buttons pass through.
        if (button != 0) return false;
        // A click on an arrow is consumed even at the first or last page. Layout is rebuilt so
        // rects show the new page's cells.
        if (prevRect != null && inside(prevRect, mx, my)) { if (page > 0) page--; layout(screenWidth); return true; }
        if (nextRect != null && inside(nextRect, mx, my)) { if (page < pages - 1) page++; layout(screenWidth); return true; }
        for (int[] r : rects)
        {
            if (inside(r, mx, my))
            {
                focus = r[4];
                // A clicked cell also takes the focus, so later arrow keys continue from it.
                choose(choices.get(r[4]));
                return true;
            }
        }
        return false;
    }

    /** @return true if the key was handled. Keys are only handled while Alt is held. */
    public boolean key(int key, int modifiers)
    {
        // Without Alt, or with no choices, the key is left for other handlers.
        if ((modifiers & org.lwjgl.glfw.GLFW.GLFW_MOD_ALT) == 0 || choices.isEmpty()) return false;
        switch (key)
        {
            case org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT, org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN -> moveFocus(1);
            case org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT, org.lwjgl.glfw.GLFW.GLFW_KEY_UP -> moveFocus(-1);
            case org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER, org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER,
                 org.lwjgl.glfw.GLFW.GLFW_KEY_SPACE -> { if (focus >= 0) choose(choices.get(focus)); }
            case org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_UP -> { if (page > 0) page--; }
            case org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_DOWN -> { if (page < pages - 1) page++; }
            default -> { return false; }
        }
        // A page change (also by moving the focus) shows that page's cells.
        layout(screenWidth);
        return true;
    }

    private void moveFocus(int delta)
    {
        // Focus wraps around both ends. With 5 choices, Right from 4 gives 0. From no focus, Right
        // starts at 0 and Left at 4.
        focus = focus < 0 ? (delta > 0 ? 0 : choices.size() - 1)
                : Math.floorMod(focus + delta, choices.size());
        // Moves the page to the one holding the focus. The guard avoids dividing by zero before
        // layout() has run.
        if (perPage > 0) page = focus / perPage;
        // Each focus move speaks the new choice's narration.
        Minecraft.m_91087_().m_240477_().m_168785_(narration(focus));
    }

    public Component narration(int index)
    {
        Choice c = choices.get(index);
        Component name = switch (c.mode())
        {
            case DEFAULT -> Component.m_237115_("selector.effectiveinstruments.default");
            case OFF -> Component.m_237115_("selector.effectiveinstruments.off");
            case EXPLICIT -> c.preset() == null ? Component.m_237119_()
                    : Component.m_237110_(c.preset().isOffensive()
                    ? "narration.effectiveinstruments.offensive" : "narration.effectiveinstruments.support",
                    c.preset().displayName());
        };
        boolean selected = c.matches(mode, explicitId);
        // The position is given 1-based with the total, so index 0 of 5 reads as 1 of 5.
        return Component.m_237110_(selected ? "narration.effectiveinstruments.choice.selected"
                : "narration.effectiveinstruments.choice", name, index + 1, choices.size());
    }

    public int focusIndex()
    {
        return focus;
    }

    private void choose(Choice c)
    {
        if (c.matches(mode, explicitId)) return; // no-op choices send nothing
        // Plays a click sound before sending the request.
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
        // A preset id is sent only for EXPLICIT, so Default sends null even though its cell
        // carries the mapped preset. The catalog revision goes with the request.
        EIPacketHandler.sendToServer(new SelectAuraC2SPacket(tier, instrumentId, c.mode(),
                c.preset() != null && c.mode() == SelectionMode.EXPLICIT ? c.preset().id() : null,
                ClientAuraCatalog.revision()));
    }

    private static boolean inside(int[] r, double mx, double my)
    {
        // Half-open bounds, so a point on the right or bottom edge belongs to the next cell, not
        // this one.
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    @Nullable
    public String runningAuraId()
    {
        return runningAuraId;
    }

    public SelectionMode mode()
    {
        return mode;
    }
}
