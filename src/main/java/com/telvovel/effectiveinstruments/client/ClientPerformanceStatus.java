/*
 * Holds the latest performance status from the server and turns it into a single coloured,
 * translatable status line for display. An IDLE packet or clear empties the store, which makes
 * line() return null. The aura name is looked up in ClientAuraCatalog, so a line built before the
 * catalog sync shows the raw aura id instead.
 */
package com.telvovel.effectiveinstruments.client;

import com.telvovel.effectiveinstruments.network.packet.PerformanceStatusS2CPacket;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client store for the server-authoritative performance status line; data arrives via
 * {@link PerformanceStatusS2CPacket}, and an IDLE status clears it.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientPerformanceStatus {
    private ClientPerformanceStatus() {}

    /**
     * Null means no status line is shown.
     */
    @Nullable
    private static volatile PerformanceStatusS2CPacket last;

    public static void accept(PerformanceStatusS2CPacket msg) {
        last = msg.phase == PerformanceStatusS2CPacket.Phase.IDLE ? null : msg;
    }

    public static void clear() {
        last = null;
    }

    /** The current status line as a component, or null to show nothing. */
    @Nullable
    public static Component line() {
        // Local copy, so a concurrent accept cannot swap the packet partway through formatting.
        PerformanceStatusS2CPacket s = last;
        if (s == null) return null;
        Component aura = auraName(s);
        String polarity = s.offensive ? "▼" : "▲";
        return switch (s.phase) {
            case PRACTICE -> Component.m_237115_("status.effectiveinstruments.practice").m_130940_(ChatFormatting.GRAY);
            // With a threshold above 1, progress is shown as notes/threshold, for example 2 notes
            // of 4 gives "2/4". A threshold of 1 or less shows an ellipsis.
            case WAITING -> Component.m_237110_("status.effectiveinstruments.waiting", aura,
                    s.threshold > 1 ? (s.notes + "/" + s.threshold) : "…").m_130940_(ChatFormatting.YELLOW);
            case ACTIVE -> Component.m_237110_("status.effectiveinstruments.active", polarity, aura, s.targets)
                    .m_130940_(s.offensive ? ChatFormatting.RED : ChatFormatting.GREEN);
            case SUPPRESSED -> Component.m_237115_("status.effectiveinstruments.suppressed").m_130940_(ChatFormatting.GOLD);
            case BROKEN -> Component.m_237115_("status.effectiveinstruments.broken").m_130940_(ChatFormatting.DARK_RED);
            case DISABLED -> Component.m_237115_("status.effectiveinstruments.disabled").m_130940_(ChatFormatting.DARK_GRAY);
            case NO_AURA -> Component.m_237115_("status.effectiveinstruments.no_aura").m_130940_(ChatFormatting.GRAY);
            // Phases not listed here yield null, including IDLE, which accept never stores.
            default -> null;
        };
    }

    private static Component auraName(PerformanceStatusS2CPacket s) {
        // A missing aura id shows a dash; an id not found in the catalog is shown as literal text.
        if (s.auraId == null) return Component.m_237113_("—");
        return ClientAuraCatalog.entry(s.auraId)
                .map(e -> e.preset().displayName())
                .orElse(Component.m_237113_(s.auraId));
    }
}
