package com.telvovel.effectiveinstruments.network.packet;

import com.telvovel.effectiveinstruments.client.ClientInstrumentData;
import com.telvovel.effectiveinstruments.config.EIServerConfig;
import com.telvovel.effectiveinstruments.config.InstrumentDurabilityConfig;
import com.telvovel.effectiveinstruments.durability.InstrumentDurability;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client mirror of server-policy data the client needs but must never own:
 *
 * <ul>
 *   <li>{@link #policy} - scalar EI server-config durability values.</li>
 *   <li>{@link #entries} - the {@link InstrumentDurabilityConfig} (item-&gt;durability/repair
 *       table).</li>
 *   <li>{@link #instruments} - the instrument mapping index: every EI-mapped instrument id,
 *       so the client knows which item ids are instruments.</li>
 * </ul>
 *
 * <h2>Bounded decode</h2>
 *
 * Both collections are capped at {@link #MAX_ENTRIES}; the decoder rejects negative or oversized
 * counts with a {@link DecoderException} instead of clamping them, since a clamped count would
 * leave unread entry bytes and desync the rest of the packet. All numeric policy fields and
 * per-entry values are clamped to sane ranges on decode.
 */
public class SyncInstrumentDataS2CPacket {

    /** Bounded-decode cap, applied to both collections. */
    static final int MAX_ENTRIES = 2048;

    /** Scalar durability server policy, clamped to sane ranges on decode. */
    public final Policy policy;
    /** The data-driven durability table, server -> client. */
    public final Map<ResourceLocation, InstrumentDurabilityConfig.Entry> entries;
    /** All item ids that are EI-mapped instruments, server -> client. */
    public final Set<ResourceLocation> instruments;

    /** Scalar durability server policy. Mirrors {@code EIServerConfig} durability section. */
    public record Policy(
            boolean enabled,
            boolean creativeImmunity,
            int costPerNote,
            int costPerMobilePulse,
            int offensiveMultiplier,
            boolean practiceWears,
            int defaultMax) {}

    /**
     * Stores the given collections by reference, without copying.
     */
    public SyncInstrumentDataS2CPacket(Policy policy,
                                       Map<ResourceLocation, InstrumentDurabilityConfig.Entry> entries,
                                       Set<ResourceLocation> instruments) {
        this.policy = policy;
        this.entries = entries;
        this.instruments = instruments;
    }

    // ----- canonical factories -------------------------------------------------

    /** Build the packet from the live server config + table + the EI instrument index. */
    public static SyncInstrumentDataS2CPacket fromServer() {
        Policy policy = new Policy(
                EIServerConfig.isDurabilityEnabledSafe(),
                EIServerConfig.safe(EIServerConfig.DURABILITY_CREATIVE_IMMUNITY, true),
                EIServerConfig.safe(EIServerConfig.DURABILITY_COST_PER_NOTE, 1),
                EIServerConfig.safe(EIServerConfig.DURABILITY_COST_PER_MOBILE_PULSE, 1),
                EIServerConfig.safe(EIServerConfig.OFFENSIVE_DURABILITY_COST_MULT, 2),
                EIServerConfig.safe(EIServerConfig.PRACTICE_MODE_WEARS_INSTRUMENT, true),
                EIServerConfig.getDurabilityDefaultMaxSafe());

        // Clamp the emitted sizes to the wire cap so the client decoder never rejects the packet.
        Map<ResourceLocation, InstrumentDurabilityConfig.Entry> entries = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, InstrumentDurabilityConfig.Entry> e
                : InstrumentDurabilityConfig.all().entrySet()) {
            // Stop at the cap because decode() throws above MAX_ENTRIES. A 3000-entry table sends
            // only its first 2048 entries, in table iteration order.
            if (entries.size() >= MAX_ENTRIES) break;
            entries.put(e.getKey(), e.getValue());
        }
        Set<ResourceLocation> instruments = new LinkedHashSet<>();
        for (ResourceLocation id : InstrumentDurability.mappedInstruments()) {
            // Same cap as entries. The set already collapses duplicate ids, so the count sent
            // never exceeds the number of distinct ids.
            if (instruments.size() >= MAX_ENTRIES) break;
            instruments.add(id);
        }
        return new SyncInstrumentDataS2CPacket(policy, entries, instruments);
    }

    // ----- encode / decode ----------------------------------------------------

    public static void encode(SyncInstrumentDataS2CPacket msg, FriendlyByteBuf buf) {
        // These writes are the wire format. decode() reads the same fields in the same order, so
        // adding or reordering a field means changing both methods.
        Policy p = msg.policy;
        buf.writeBoolean(p.enabled());
        buf.writeBoolean(p.creativeImmunity());
        buf.m_130130_(p.costPerNote());
        buf.m_130130_(p.costPerMobilePulse());
        buf.m_130130_(p.offensiveMultiplier());
        buf.writeBoolean(p.practiceWears());
        buf.m_130130_(p.defaultMax());

        // Durability entries.
        buf.m_130130_(msg.entries.size());
        for (Map.Entry<ResourceLocation, InstrumentDurabilityConfig.Entry> e : msg.entries.entrySet()) {
            buf.m_130085_(e.getKey());
            // Max durability goes before repairPerUnit because decode clamps the repair amount
            // against this already-clamped max.
            buf.m_130130_(e.getValue().maxDurability());
            // Written as a presence flag, then the id only when it is non-null.
            writeOptional(buf, e.getValue().repairMaterial());
            buf.m_130130_(e.getValue().repairPerUnit());
        }

        // Instrument mapping index (id list only).
        buf.m_130130_(msg.instruments.size());
        for (ResourceLocation id : msg.instruments) {
            buf.m_130085_(id);
        }
    }

    public static SyncInstrumentDataS2CPacket decode(FriendlyByteBuf buf) {
        // Read order MUST mirror encode().
        Policy policy = new Policy(
                buf.readBoolean(),
                buf.readBoolean(),
                clamp(buf.m_130242_(), 0, 64),                 // costPerNote (0 = free)
                clamp(buf.m_130242_(), 0, 64),                 // costPerMobilePulse
                clamp(buf.m_130242_(), 1, 64),                 // offensiveMultiplier (>=1)
                buf.readBoolean(),
                clamp(buf.m_130242_(), 1, InstrumentDurabilityConfig.MAX_DURABILITY_CAP)); // defaultMax (>=1)

        // A negative or oversized length prefix is rejected, not coerced.
        int n = count(buf.m_130242_());
        Map<ResourceLocation, InstrumentDurabilityConfig.Entry> entries = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            ResourceLocation id = buf.m_130281_();
            int max = clamp(buf.m_130242_(), 1, InstrumentDurabilityConfig.MAX_DURABILITY_CAP); // max durability >= 1
            ResourceLocation material = readOptional(buf);
            // The range is never empty because max is already at least 1. With max 100, a sent 250
            // becomes 100 and a sent 0 becomes 1.
            int per = clamp(buf.m_130242_(), 1, max);          // repair per unit in [1, max]
            // A repeated id overwrites the earlier entry, but its bytes are still consumed, so the
            // stream stays aligned.
            entries.put(id, new InstrumentDurabilityConfig.Entry(max, material, per));
        }

        int m = count(buf.m_130242_());
        // Preallocation is bounded because count() has already limited m to 2048.
        List<ResourceLocation> instruments = new ArrayList<>(m);
        for (int i = 0; i < m; i++) {
            instruments.add(buf.m_130281_());
        }

        // Every id is read before the set is built. Duplicates collapse and first-seen order is
        // kept.
        return new SyncInstrumentDataS2CPacket(policy, entries, new LinkedHashSet<>(instruments));
    }

    public static void handle(SyncInstrumentDataS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The update runs on the main thread through enqueueWork. DistExecutor means
        // ClientInstrumentData is only touched on the client dist.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientInstrumentData.accept(msg)));
        // Marked handled right away, before the queued work has run.
        ctx.setPacketHandled(true);
    }

    /**
     * Validate a decoded count against the {@link #MAX_ENTRIES} cap. Rejects negatives/oversized
     * with a {@link DecoderException}, never clamps - a clamped count would leave unread entry
     * bytes and desync the stream.
     */
    private static int count(int n) {
        if (n < 0 || n > MAX_ENTRIES) {
            throw new DecoderException("EI instrument data: count " + n + " outside 0.." + MAX_ENTRIES);
        }
        return n;
    }

    /** Clamp a decoded int into {@code [lo, hi]} so a corrupted packet can't break client math. */
    private static int clamp(int v, int lo, int hi) {
        // When lo exceeds hi the result is lo, so callers keep lo <= hi.
        return Math.max(lo, Math.min(hi, v));
    }

    // Nullable ResourceLocation codec: presence flag followed by the id.
    private static void writeOptional(FriendlyByteBuf buf, @Nullable ResourceLocation rl) {
        buf.writeBoolean(rl != null);
        if (rl != null) buf.m_130085_(rl);
    }

    @Nullable
    private static ResourceLocation readOptional(FriendlyByteBuf buf) {
        // Mirrors writeOptional: a false flag means no id follows.
        return buf.readBoolean() ? buf.m_130281_() : null;
    }
}
