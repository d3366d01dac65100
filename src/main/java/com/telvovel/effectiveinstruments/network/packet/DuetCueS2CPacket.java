package com.telvovel.effectiveinstruments.network.packet;

import com.telvovel.effectiveinstruments.client.ClientDuetCues;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client duet cue: one position per performer, a colour, and whether
 * the cue plays a sound. Positions only on the wire.
 */
public class DuetCueS2CPacket {

    /** Maximum number of performer positions carried by one cue. */
    static final int MAX_PERFORMERS = 8;

    public final List<Vec3> positions;
    public final int color;
    public final boolean sound;

    /**
     * List.copyOf makes the stored list unmodifiable and rejects null positions. Only the first
     * MAX_PERFORMERS entries are kept.
     */
    public DuetCueS2CPacket(final List<Vec3> positions, final int color, final boolean sound) {
        // Truncate to the cap so encode/decode length bookkeeping can
        // never desync on hostile or buggy input.
        this.positions = List.copyOf(positions.size() > MAX_PERFORMERS
                ? positions.subList(0, MAX_PERFORMERS) : positions);
        this.color = color;
        this.sound = sound;
    }

    /**
     * Writes the count, then x, y, z as doubles for each position, then colour and sound. decode
     * reads in exactly this order.
     */
    public static void encode(final DuetCueS2CPacket msg, final FriendlyByteBuf buf) {
        buf.m_130130_(msg.positions.size());
        for (final Vec3 p : msg.positions) {
            buf.writeDouble(p.f_82479_);
            buf.writeDouble(p.f_82480_);
            buf.writeDouble(p.f_82481_);
        }
        buf.writeInt(msg.color);
        buf.writeBoolean(msg.sound);
    }

    public static DuetCueS2CPacket decode(final FriendlyByteBuf buf) {
        // The read count is clamped to 0..MAX_PERFORMERS. For example, a count of -3 reads no
        // positions and a count of 20 reads 8.
        final int n = Math.max(0, Math.min(MAX_PERFORMERS, buf.m_130242_()));
        final List<Vec3> pos = new ArrayList<>(n);
        for (int i = 0; i < n; i++) pos.add(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
        return new DuetCueS2CPacket(pos, buf.readInt(), buf.readBoolean());
    }

    public static void handle(final DuetCueS2CPacket msg,
                              final Supplier<NetworkEvent.Context> ctxSupplier) {
        final NetworkEvent.Context ctx = ctxSupplier.get();
        // The client-only call goes through DistExecutor, so ClientDuetCues is only reached on the
        // client dist. The packet is marked handled before the queued work runs.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientDuetCues.accept(msg)));
        ctx.setPacketHandled(true);
    }
}
