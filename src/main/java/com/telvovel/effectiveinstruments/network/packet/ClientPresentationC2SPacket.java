/*
 * Carries a client's particle mode and reduced-motion flag to the server, where the queued work
 * hands them to PresentationPrefs for the sending player.
 */
package com.telvovel.effectiveinstruments.network.packet;

import com.telvovel.effectiveinstruments.spell.PresentationPrefs;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server presentation preference: the particle mode the client wants
 * around spells, and whether motion-heavy effects should be reduced.
 */
public class ClientPresentationC2SPacket {

    private final int particlesMode;
    private final boolean reducedMotion;

    public ClientPresentationC2SPacket(final int particlesMode, final boolean reducedMotion) {
        this.particlesMode = particlesMode;
        this.reducedMotion = reducedMotion;
    }

    public static void encode(final ClientPresentationC2SPacket msg, final FriendlyByteBuf buf) {
        // Only the low 8 bits are written and decode reads a signed byte, so particlesMode comes
        // back unchanged only within -128..127; 200, for example, is read as -56.
        buf.writeByte(msg.particlesMode);
        buf.writeBoolean(msg.reducedMotion);
    }

    public static ClientPresentationC2SPacket decode(final FriendlyByteBuf buf) {
        // Fields must be read in the order encode wrote them.
        return new ClientPresentationC2SPacket(buf.readByte(), buf.readBoolean());
    }

    public static void handle(final ClientPresentationC2SPacket msg,
                              final Supplier<NetworkEvent.Context> ctxSupplier) {
        final NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            final ServerPlayer sender = ctx.getSender();
            // With no sending player the queued work does nothing.
            if (sender == null) return;
            PresentationPrefs.accept(sender, msg.particlesMode, msg.reducedMotion);
        });
        // Marked handled at once, before the queued work has run.
        ctx.setPacketHandled(true);
    }
}
