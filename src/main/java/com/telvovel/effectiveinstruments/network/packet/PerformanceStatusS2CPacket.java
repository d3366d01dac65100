/*
 * Carries the server's performance readout to the client: phase, tier flag, optional instrument
 * and aura ids, the offensive flag and three counters. encode and decode must walk the fields in
 * the same order. decode maps an unknown phase byte to IDLE, clamps the counters and turns an
 * empty aura string back into null, mirroring how encode writes a null aura. handle passes the
 * rebuilt readout to ClientPerformanceStatus only on the client, and sameAs compares two readouts
 * field by field.
 */
package com.telvovel.effectiveinstruments.network.packet;

import com.telvovel.effectiveinstruments.client.ClientPerformanceStatus;

import java.util.Objects;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client performance readout: phase, tier, instrument and aura, and
 * the note, threshold and target counts shown by the client.
 */
public class PerformanceStatusS2CPacket {

    /**
     * The constant's ordinal is its wire value, so both sides need the same constants in the same
     * order.
     */
    public enum Phase {
        IDLE,
        PRACTICE,
        WAITING,
        ACTIVE,
        SUPPRESSED,
        BROKEN,
        DISABLED,
        NO_AURA
    }

    public final Phase phase;
    public final boolean mobile;
    /** Active instrument id, or null. */
    @Nullable
    public final ResourceLocation instrumentId;
    /** The aura's id, or null when there is none to show. */
    @Nullable
    public final String auraId;
    /** Whether {@link #auraId} is an offensive aura. */
    public final boolean offensive;
    public final int notes;
    public final int threshold;
    public final int targets;

    public PerformanceStatusS2CPacket(final Phase phase, final boolean mobile,
                                      @Nullable final ResourceLocation instrumentId,
                                      @Nullable final String auraId,
                                      final boolean offensive,
                                      final int notes, final int threshold, final int targets) {
        this.phase = phase;
        this.mobile = mobile;
        this.instrumentId = instrumentId;
        this.auraId = auraId;
        this.offensive = offensive;
        this.notes = notes;
        this.threshold = threshold;
        this.targets = targets;
    }

    public static void encode(final PerformanceStatusS2CPacket msg, final FriendlyByteBuf buf) {
        buf.writeByte(msg.phase.ordinal());
        buf.writeBoolean(msg.mobile);
        // A presence flag precedes the instrument id so decode knows whether an id follows.
        buf.writeBoolean(msg.instrumentId != null);
        if (msg.instrumentId != null) buf.m_130085_(msg.instrumentId);
        // A null aura is written as "", so an aura id that is itself "" arrives as null.
        buf.m_130072_(msg.auraId == null ? "" : msg.auraId, 64);
        buf.writeBoolean(msg.offensive);
        buf.m_130130_(msg.notes);
        buf.m_130130_(msg.threshold);
        buf.m_130130_(msg.targets);
    }

    public static PerformanceStatusS2CPacket decode(final FriendlyByteBuf buf) {
        final int phaseId = buf.readByte();
        final Phase[] phases = Phase.values();
        // A byte of 8 or more, or a negative one, falls back to IDLE; for example 9 decodes as
        // IDLE.
        final Phase phase = phaseId >= 0 && phaseId < phases.length ? phases[phaseId] : Phase.IDLE;
        final boolean mobile = buf.readBoolean();
        final ResourceLocation instrument = buf.readBoolean() ? buf.m_130281_() : null;
        final String aura = buf.m_130136_(64);
        final boolean offensive = buf.readBoolean();
        // encode does not clamp, so the limits apply here: notes and threshold to 0..999, targets
        // to 0..9999; 1500 notes arrive as 999 and -3 as 0.
        final int notes = Math.max(0, Math.min(999, buf.m_130242_()));
        final int threshold = Math.max(0, Math.min(999, buf.m_130242_()));
        final int targets = Math.max(0, Math.min(9999, buf.m_130242_()));
        return new PerformanceStatusS2CPacket(phase, mobile, instrument,
                aura.isEmpty() ? null : aura, offensive, notes, threshold, targets);
    }

    public static void handle(final PerformanceStatusS2CPacket msg,
                              final Supplier<NetworkEvent.Context> ctxSupplier) {
        final NetworkEvent.Context ctx = ctxSupplier.get();
        // The nested supplier keeps the reference to ClientPerformanceStatus inside code that runs
        // only on the client dist.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPerformanceStatus.accept(msg)));
        ctx.setPacketHandled(true);
    }

    /** Field-by-field equality with another readout; false for null. */
    public boolean sameAs(@Nullable final PerformanceStatusS2CPacket o) {
        // Objects.equals counts two null ids as equal, so readouts with no instrument and no aura
        // can still match.
        return o != null
                && phase == o.phase && mobile == o.mobile
                && Objects.equals(instrumentId, o.instrumentId)
                && Objects.equals(auraId, o.auraId) && offensive == o.offensive
                && notes == o.notes && threshold == o.threshold && targets == o.targets;
    }
}
