/*
 * Carries the server's selection result for one tier and an optional instrument to the client,
 * where handle passes it to AuraOverlayInjector on the main thread. encode and decode share one
 * field order. Unlike the catalog packet, decode falls back to defaults for tier and reason bytes
 * out of range instead of throwing.
 */
package com.telvovel.effectiveinstruments.network.packet;

import com.telvovel.effectiveinstruments.aura.BuffTier;
import com.telvovel.effectiveinstruments.aura.SelectionMode;
import com.telvovel.effectiveinstruments.aura.SelectionRules;
import com.telvovel.effectiveinstruments.client.event.AuraOverlayInjector;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

// S→C: server-authoritative selection state for one (tier, instrument).
public class SyncAuraSelectionS2CPacket {
    public final BuffTier tier;
    @Nullable public final ResourceLocation instrumentId;
    public final SelectionMode mode;
    @Nullable public final String auraId;
    public final SelectionRules.Reason reason;
    public final boolean rejected;
    /** Server aura-catalog revision this state was validated against. */
    public final long revision;

    public SyncAuraSelectionS2CPacket(BuffTier tier, @Nullable ResourceLocation instrumentId,
                                      SelectionMode mode, @Nullable String auraId,
                                      SelectionRules.Reason reason, boolean rejected, long revision) {
        this.tier          = tier;
        this.instrumentId  = instrumentId;
        this.mode          = mode;
        this.auraId        = auraId;
        this.reason        = reason;
        this.rejected      = rejected;
        this.revision      = revision;
    }

    public static void encode(SyncAuraSelectionS2CPacket p, FriendlyByteBuf buf) {
        buf.writeByte(p.tier.ordinal());
        buf.writeBoolean(p.instrumentId != null);
        if (p.instrumentId != null) buf.m_130085_(p.instrumentId);
        buf.writeByte(p.mode.ordinal());
        // A null aura id is sent as an empty string of at most 64 characters, and decode turns an
        // empty string back into null, so an empty id and no id arrive the same way.
        buf.m_130072_(p.auraId == null ? "" : p.auraId, 64);
        buf.writeByte(p.reason.ordinal());
        buf.writeBoolean(p.rejected);
        buf.m_130103_(p.revision);
    }

    public static SyncAuraSelectionS2CPacket decode(FriendlyByteBuf buf) {
        // Any tier byte other than MOBILE's ordinal decodes as STATIONARY.
        BuffTier tier = buf.readByte() == BuffTier.MOBILE.ordinal() ? BuffTier.MOBILE : BuffTier.STATIONARY;
        ResourceLocation instrument = buf.readBoolean() ? buf.m_130281_() : null;
        SelectionMode mode = SelectionMode.byOrdinal(buf.readByte());
        String aura = buf.m_130136_(64);
        int r = buf.readByte();
        SelectionRules.Reason[] reasons = SelectionRules.Reason.values();
        // A reason index out of range, such as a byte of -1, falls back to NO_MAPPING instead of
        // failing the packet.
        SelectionRules.Reason reason = r >= 0 && r < reasons.length ? reasons[r] : SelectionRules.Reason.NO_MAPPING;
        boolean rejected = buf.readBoolean();
        long revision = buf.m_130258_();
        return new SyncAuraSelectionS2CPacket(tier, instrument, mode, aura.isEmpty() ? null : aura,
                reason, rejected, revision);
    }

    public static void handle(SyncAuraSelectionS2CPacket p, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The overlay update runs on the main thread and only on the client dist; the packet is
        // marked handled right after it is queued.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> AuraOverlayInjector.onServerSelection(p)));
        ctx.setPacketHandled(true);
    }
}
