package com.telvovel.effectiveinstruments.network.packet;

import com.telvovel.effectiveinstruments.aura.AuraManager;
import com.telvovel.effectiveinstruments.aura.AuraRegistry;
import com.telvovel.effectiveinstruments.aura.AuraSelections;
import com.telvovel.effectiveinstruments.aura.BuffTier;
import com.telvovel.effectiveinstruments.aura.SelectionMode;
import com.telvovel.effectiveinstruments.compat.immersivemelodies.ImmersiveMelodiesAuraHandler;
import com.telvovel.effectiveinstruments.network.EIPacketHandler;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: a spell selection for either tier.
 *
 * {@code mode} carries the 3-valued {@link SelectionMode} (DEFAULT / OFF /
 * EXPLICIT) and {@code auraId} names the spell only in the EXPLICIT case.
 *
 * {@code catalogRevision} is the {@link AuraRegistry#revision()} the client
 * derived an EXPLICIT choice from. If the live revision no longer matches, the
 * server refuses the id, resends the catalog and re-sends the current selection.
 * DEFAULT/OFF carry no id, so they ignore the revision.
 */
public class SelectAuraC2SPacket {

    private final BuffTier tier;
    /** Instrument id, or null. */
    @Nullable
    private final ResourceLocation instrumentId;
    private final SelectionMode mode;
    /** Aura id for EXPLICIT; "" when none was given. */
    private final String auraId;
    /** The catalog revision an EXPLICIT choice was made against. */
    private final long catalogRevision;

    public SelectAuraC2SPacket(final BuffTier tier, @Nullable final ResourceLocation instrumentId,
                               final SelectionMode mode, @Nullable final String auraId,
                               final long catalogRevision) {
        this.tier = tier;
        this.instrumentId = instrumentId;
        this.mode = mode;
        // A null aura id is stored as "", so encode and the EXPLICIT check below never see null.
        this.auraId = auraId == null ? "" : auraId;
        this.catalogRevision = catalogRevision;
    }

    public static void encode(final SelectAuraC2SPacket msg, final FriendlyByteBuf buf) {
        // Field order here must match decode: tier, instrument flag and id, mode, aura id,
        // revision.
        buf.writeByte(msg.tier.ordinal());
        buf.writeBoolean(msg.instrumentId != null);
        if (msg.instrumentId != null) {
            buf.m_130085_(msg.instrumentId);
        }
        buf.writeByte(msg.mode.ordinal());
        buf.m_130072_(msg.auraId, 64);
        buf.m_130103_(msg.catalogRevision);
    }

    public static SelectAuraC2SPacket decode(final FriendlyByteBuf buf) {
        // Any byte other than MOBILE's ordinal decodes as STATIONARY, so unknown tier values take
        // the stationary path.
        final BuffTier tier = buf.readByte() == BuffTier.MOBILE.ordinal()
                ? BuffTier.MOBILE : BuffTier.STATIONARY;
        final ResourceLocation instrumentId = buf.readBoolean() ? buf.m_130281_() : null;
        final SelectionMode mode = SelectionMode.byOrdinal(buf.readByte());
        final String auraId = buf.m_130136_(64);
        final long catalogRevision = buf.m_130258_();
        return new SelectAuraC2SPacket(tier, instrumentId, mode, auraId, catalogRevision);
    }

    public static void handle(final SelectAuraC2SPacket msg,
                              final Supplier<NetworkEvent.Context> ctxSupplier) {
        final NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            final ServerPlayer sender = ctx.getSender();
            if (sender == null) return;
            // An EXPLICIT choice with no id is dropped before the revision check. It changes
            // nothing and triggers no catalog or selection resend.
            if (msg.mode == SelectionMode.EXPLICIT && msg.auraId.isEmpty()) return;

            // The 3-valued mode drives the server choice.
            final AuraSelections.Choice chosen = switch (msg.mode) {
                case DEFAULT -> AuraSelections.Choice.DEFAULT;
                case OFF -> AuraSelections.Choice.OFF;
                case EXPLICIT -> AuraSelections.Choice.explicit(msg.auraId);
            };
            // A stale EXPLICIT choice is refused: send the current catalog and
            // re-send the current selection for this tier instead.
            if (msg.mode == SelectionMode.EXPLICIT && msg.catalogRevision != AuraRegistry.revision()) {
                EIPacketHandler.sendToPlayer(SyncAuraCatalogS2CPacket.fromServer(), sender);
                if (msg.tier == BuffTier.MOBILE) {
                    ImmersiveMelodiesAuraHandler.resendSelection(sender, msg.instrumentId);
                } else {
                    AuraManager.resendSelection(sender);
                }
                return;
            }
            if (msg.tier == BuffTier.MOBILE) {
                // A mobile selection without an instrument id is ignored. The stationary path
                // passes a null id through.
                if (msg.instrumentId != null) {
                    ImmersiveMelodiesAuraHandler.selectMobile(sender, msg.instrumentId, chosen);
                }
            } else {
                AuraManager.selectStationary(sender, msg.instrumentId, chosen);
            }
        });
        ctx.setPacketHandled(true);
    }
}
