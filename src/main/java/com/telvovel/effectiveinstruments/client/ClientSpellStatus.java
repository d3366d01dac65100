package com.telvovel.effectiveinstruments.client;

import com.telvovel.effectiveinstruments.client.event.AuraOverlayInjector;
import com.telvovel.effectiveinstruments.spell.SpellStatus;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side cache of the server's last spell status push. While no overlay is open the status
 * is shown on the action bar, throttled so a running cooldown does not spam it.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientSpellStatus {
    private ClientSpellStatus() {}

    private static String auraId = "";
    private static SpellStatus status = SpellStatus.IDLE;
    private static int remainingTicks;
    private static String reasonKey = "";
    private static long receivedAtMillis;
    private static long lastActionBarMillis;
    @Nullable
    private static SpellStatus lastActionBarStatus;

    /**
     * This is the minimum gap, in milliseconds, before the same kind of status is shown on the
     * action bar again.
     */
    static final long ACTION_BAR_SPACING_MILLIS = 3000;

    public static void accept(String aura, SpellStatus newStatus, int remainingTicks, String reasonKey,
                              boolean mobile) {
        // The comparison runs against the previous values before they are overwritten. A null
        // reason counts as "", so null and "" are not a change.
        boolean changed = newStatus != status
                || !ClientSpellStatus.reasonKey.equals(reasonKey == null ? "" : reasonKey)
                || !aura.equals(auraId);
        auraId = aura;
        status = newStatus;
        ClientSpellStatus.remainingTicks = remainingTicks;
        ClientSpellStatus.reasonKey = reasonKey == null ? "" : reasonKey;
        // Countdowns are extrapolated from this timestamp until the next push.
        receivedAtMillis = System.currentTimeMillis();
        // An open overlay shows the status itself; the action bar is only the fallback.
        if (!AuraOverlayInjector.anyOverlayOpen()) maybeActionBar(changed);
    }

    private static void maybeActionBar(boolean changed) {
        // IDLE and READY never reach the action bar.
        if (status == SpellStatus.IDLE || status == SpellStatus.READY) return;
        long now = System.currentTimeMillis();
        boolean spaced = now - lastActionBarMillis >= ACTION_BAR_SPACING_MILLIS;
        // New statuses show immediately; anything else waits for the spacing interval.
        if ((changed && status != lastActionBarStatus) || spaced) {
            // An unchanged cooldown is not repeated on the action bar.
            if (!changed && status == SpellStatus.COOLDOWN) return;
            Component line = statusLine();
            if (line == null) return;
            Minecraft mc = Minecraft.m_91087_();
            // Nothing is shown while this is null, and the spacing timestamp is not advanced.
            if (mc.f_91065_ == null) return;
            mc.f_91065_.m_93063_(line, false);
            // The timestamp and status advance only after a line was actually shown, so skipped
            // attempts do not delay the next one.
            lastActionBarMillis = now;
            lastActionBarStatus = status;
        }
    }

    /** The current status line (countdown extrapolated locally between pushes), or null for IDLE. */
    @Nullable
    public static Component statusLine() {
        if (status == SpellStatus.IDLE) return null;
        int remaining = currentRemainingTicks();
        return switch (status) {
            case COOLDOWN -> Component.m_237110_(status.translationKey(), seconds(remaining))
                    .m_130940_(ChatFormatting.GOLD);
            case PREPARING -> Component.m_237110_(status.translationKey(), seconds(remaining))
                    .m_130940_(ChatFormatting.AQUA);
            case NO_TARGETS -> Component.m_237115_(status.translationKey())
                    .m_130940_(ChatFormatting.YELLOW);
            case DENIED -> (reasonKey.isEmpty() ? Component.m_237115_(status.translationKey())
                    : Component.m_237115_(reasonKey)).m_130940_(ChatFormatting.RED);
            case READY -> Component.m_237115_(status.translationKey())
                    .m_130940_(ChatFormatting.GREEN);
            default -> Component.m_237115_(status.translationKey()).m_130940_(ChatFormatting.GRAY);
        };
    }

    public static SpellStatus status() {
        return status;
    }

    public static String auraId() {
        return auraId;
    }

    private static int currentRemainingTicks() {
        // 50 ms per tick. For example, 100 ticks received 1.5 s ago gives 70; the result never
        // goes below 0.
        long elapsedTicks = (System.currentTimeMillis() - receivedAtMillis) / 50;
        return (int) Math.max(0L, remainingTicks - elapsedTicks);
    }

    private static String seconds(int ticks) {
        // At 20 ticks per second, 10 s and above show whole seconds ("12s") and below that one
        // decimal ("4.5s"). Locale.ROOT keeps the decimal point a dot.
        double s = ticks / 20.0;
        return s >= 10 ? String.format(Locale.ROOT, "%.0fs", s) : String.format(Locale.ROOT, "%.1fs", s);
    }

    /** Resets to IDLE so no countdown carries over. */
    public static void clear() {
        auraId = "";
        status = SpellStatus.IDLE;
        remainingTicks = 0;
        reasonKey = "";
        // With lastActionBarStatus cleared, the next non-idle status counts as new and shows
        // immediately.
        lastActionBarStatus = null;
    }
}
