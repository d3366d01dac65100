/*
 * Embeds a SelectorController in a host screen: the widget's position and size are copied from the
 * controller's layout, and drawing, mouse clicks and key presses are passed straight to it.
 * Narration reports the widget title plus either the focused entry's narration or a general usage
 * hint.
 */
package com.telvovel.effectiveinstruments.client.widget;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Thin {@link AbstractWidget} wrapper over {@link SelectorController} for embedding the selector
 * inside a host screen.
 */
@OnlyIn(Dist.CLIENT)
public class AuraSelectorWidget extends AbstractWidget {

    private final SelectorController controller;

    public AuraSelectorWidget(int parentScreenWidth, SelectorController controller) {
        super(0, 0, 0, 0, Component.m_237115_("widget.effectiveinstruments.aura_selector"));
        this.controller = controller;
        relayout(parentScreenWidth);
    }

    /** Re-positions both the widget bounds and the controller. */
    public void relayout(int parentScreenWidth) {
        // The controller lays out first because the bounds read on the next lines come from it;
        // calling relayout again when the parent width changes keeps the widget's hit area
        // matching what the controller draws.
        controller.layout(parentScreenWidth);
        m_252865_(controller.x());
        m_253211_(controller.y());
        this.f_93618_ = controller.width();
        this.f_93619_ = controller.height();
    }

    public SelectorController controller() {
        return controller;
    }

    @Override
    public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        controller.render(g, mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The controller's return value is passed through unchanged, so it alone decides whether
        // the click counts as handled.
        return controller.click(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return controller.key(keyCode, modifiers);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        output.m_169146_(NarratedElementType.TITLE, m_6035_());
        // A negative focus index means no entry is focused, so the usage hint is narrated instead
        // of an entry's narration.
        int focus = controller.focusIndex();
        if (focus >= 0) {
            output.m_169146_(NarratedElementType.HINT, controller.narration(focus));
        } else {
            output.m_169146_(NarratedElementType.USAGE, Component.m_237115_("narration.effectiveinstruments.selector.usage"));
        }
    }
}
