/*
 * Carries one aura's spell status, remaining ticks, reason key and tier flag from server to
 * client, where handle forwards the fields to ClientSpellStatus on the client only. The
 * constructor turns negative ticks into 0 and a null reason into "", so encode always writes a
 * reason string and a non-negative count. decode clamps the ticks again and rebuilds through the
 * same constructor.
 */
package com.telvovel.effectiveinstruments.network.packet;

import com.telvovel.effectiveinstruments.client.ClientSpellStatus;
import com.telvovel.effectiveinstruments.spell.SpellStatus;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client spell status: per-aura {@link SpellStatus}, remaining ticks,
 * an optional reason key ("" when absent) and the tier it applies to.
 */
public class SpellStatusS2CPacket {

    /**
     * Length limits shared by encode and decode for the aura id and the reason key.
     */
    static final int MAX_ID = 64;
    static final int MAX_REASON = 128;

    private final String auraId;
    private final SpellStatus status;
    private final int remainingTicks;
    private final String reasonKey;
    /** True when this is the mobile-tier readout. */
    private final boolean mobile;

    public SpellStatusS2CPacket(final String auraId, final SpellStatus status,
                                final int remainingTicks, final String reasonKey,
                                final boolean mobile) {
        this.auraId = auraId;
        this.status = status;
        // A negative count such as -20 is stored as 0.
        this.remainingTicks = Math.max(0, remainingTicks);
        this.reasonKey = reasonKey == null ? "" : reasonKey;
        this.mobile = mobile;
    }

    public static void encode(final SpellStatusS2CPacket msg, final FriendlyByteBuf buf) {
        buf.m_130072_(msg.auraId, MAX_ID);
        // The status travels as its ordinal, and decode maps it back with SpellStatus.byOrdinal.
        buf.writeByte(msg.status.ordinal());
        buf.m_130130_(msg.remainingTicks);
        buf.m_130072_(msg.reasonKey, MAX_REASON);
        buf.writeBoolean(msg.mobile);
    }

    public static SpellStatusS2CPacket decode(final FriendlyByteBuf buf) {
        final String auraId = buf.m_130136_(MAX_ID);
        final SpellStatus status = SpellStatus.byOrdinal(buf.readByte());
        // Ticks are clamped to 0..720000 on arrival; 900000 becomes 720000.
        final int remainingTicks = Math.max(0, Math.min(buf.m_130242_(), 720000));
        final String reasonKey = buf.m_130136_(MAX_REASON);
        final boolean mobile = buf.readBoolean();
        return new SpellStatusS2CPacket(auraId, status, remainingTicks, reasonKey, mobile);
    }

    public static void handle(final SpellStatusS2CPacket msg,
                              final Supplier<NetworkEvent.Context> ctxSupplier) {
        final NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientSpellStatus.accept(
                        msg.auraId, msg.status, msg.remainingTicks, msg.reasonKey, msg.mobile)));
        // The packet is marked handled at once, whichever side receives it.
        ctx.setPacketHandled(true);
    }
}
