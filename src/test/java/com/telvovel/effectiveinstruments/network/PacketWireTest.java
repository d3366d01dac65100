/*
 * Checks every packet at the byte level: each one is encoded into a FriendlyByteBuf, decoded, then
 * encoded again, and the two byte arrays must match with nothing left unread. The first test sends
 * a filled instance of each packet, plus variants full of nulls, through roundTrip and then reads
 * back chosen fields. The second test writes or patches bytes by hand to show which bad values
 * make decode throw DecoderException and which are clamped or replaced by a fallback. The patched
 * byte offsets depend on each packet's field order, so they must change whenever the encoders
 * change.
 */
package com.telvovel.effectiveinstruments.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telvovel.effectiveinstruments.aura.BuffTier;
import com.telvovel.effectiveinstruments.aura.SelectionMode;
import com.telvovel.effectiveinstruments.aura.SelectionRules;
import com.telvovel.effectiveinstruments.config.InstrumentDurabilityConfig;
import com.telvovel.effectiveinstruments.network.packet.ClientPresentationC2SPacket;
import com.telvovel.effectiveinstruments.network.packet.DuetCueS2CPacket;
import com.telvovel.effectiveinstruments.network.packet.PerformanceStatusS2CPacket;
import com.telvovel.effectiveinstruments.network.packet.SelectAuraC2SPacket;
import com.telvovel.effectiveinstruments.network.packet.SpellStatusS2CPacket;
import com.telvovel.effectiveinstruments.network.packet.SyncAuraCatalogS2CPacket;
import com.telvovel.effectiveinstruments.network.packet.SyncAuraSelectionS2CPacket;
import com.telvovel.effectiveinstruments.network.packet.SyncInstrumentDataS2CPacket;
import com.telvovel.effectiveinstruments.spell.SpellProviderMode;
import com.telvovel.effectiveinstruments.spell.SpellResourceMode;
import com.telvovel.effectiveinstruments.spell.SpellStatus;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Every packet of the channel crosses the wire unchanged, and malformed input is refused or clamped. */
class PacketWireTest {
    /**
     * One instrument id reused by the catalog mappings, the status and selection packets, and the
     * durability rows, so later checks can compare against this single value.
     */
    private static final ResourceLocation LYRE = new ResourceLocation("genshinstrument", "windsong_lyre");

    /** Encodes, decodes and encodes again: the decode reads exactly what was written and loses nothing. */
    private static <T> T roundTrip(T msg, BiConsumer<T, FriendlyByteBuf> encode, Function<FriendlyByteBuf, T> decode) {
        FriendlyByteBuf wire = new FriendlyByteBuf(Unpooled.buffer());
        encode.accept(msg, wire);
        // The snapshot must be taken before decoding: bytes copies from the current reader index
        // without moving it, and decode then advances that index, so a copy taken afterwards would
        // be empty.
        byte[] sent = bytes(wire);
        T back = decode.apply(wire);
        // Zero readable bytes proves that decode consumed exactly what encode wrote. A decoder
        // that reads too little leaves bytes behind here, and one that reads too much would
        // already have thrown.
        assertEquals(0, wire.readableBytes(), msg.getClass().getSimpleName() + " left bytes unread");
        FriendlyByteBuf again = new FriendlyByteBuf(Unpooled.buffer());
        encode.accept(back, again);
        // Comparing the second encoding byte for byte takes the place of equals, so the packets
        // need no equals method. A field that the decoder drops, clamps or alters shows up as a
        // differing array.
        assertArrayEquals(sent, bytes(again), msg.getClass().getSimpleName() + " changed on the wire");
        return back;
    }

    private static byte[] bytes(FriendlyByteBuf buf) {
        byte[] out = new byte[buf.readableBytes()];
        // An absolute get copies the readable region and leaves readerIndex unchanged, so the same
        // buffer can still be decoded afterwards.
        buf.getBytes(buf.readerIndex(), out);
        return out;
    }

    /**
     * Builds a catalog with two entries: a spell entry whose kind is the argument (1 round-trips,
     * 9 is refused), and an effect-only entry with kind 0 and most optional fields null.
     */
    private static SyncAuraCatalogS2CPacket catalog(int kind) {
        SyncAuraCatalogS2CPacket.EntryView spell = new SyncAuraCatalogS2CPacket.EntryView("zephyrs_blessing",
                Component.m_237113_("Zephyr's Blessing"), Component.m_237115_("aura.desc"), 0x55CCAA, false, 3,
                true, true, 5, new ResourceLocation("effectiveinstruments", "textures/gui/aura_zephyrs_blessing.png"),
                null, kind, 1, new ResourceLocation("irons_spellbooks", "healing_circle"), 2,
                new SyncAuraCatalogS2CPacket.SpellView(new ResourceLocation("irons_spellbooks", "healing_circle"),
                        "spell.irons_spellbooks.healing_circle",
                        new ResourceLocation("irons_spellbooks", "textures/gui/spell_icons/healing_circle.png"),
                        0xFFD700, 2, 40, 300, 4.5f, 200, 35),
                List.of());
        // The nulls in the optional slots, the empty description and the -2 must all encode and
        // decode back to identical bytes, or roundTrip fails.
        SyncAuraCatalogS2CPacket.EntryView legacy = new SyncAuraCatalogS2CPacket.EntryView("war_drums",
                Component.m_237113_("War Drums"), Component.m_237113_(""), 0xAA2222, true, 1, true, false, -2,
                null, null, 0, 0, null, 0, null,
                List.of(new SyncAuraCatalogS2CPacket.EffectView(new ResourceLocation("minecraft", "weakness"), 1)));
        // Header fields come first: revision 42, two mode enums, two flags and two strings. Then
        // come the entries and two mapping lists. The first list maps the lyre to an aura id and
        // an ordered allowed list; the second maps the lute with an empty allowed list.
        return new SyncAuraCatalogS2CPacket(42L, SpellProviderMode.AUTO, SpellResourceMode.INSTRUMENT, true, false,
                "1.20.1-3.16.0", "spell.effectiveinstruments.provider.absent", List.of(spell, legacy),
                List.of(new SyncAuraCatalogS2CPacket.MappingView(LYRE, "zephyrs_blessing",
                        List.of("zephyrs_blessing", "war_drums"))),
                List.of(new SyncAuraCatalogS2CPacket.MappingView(new ResourceLocation("immersive_melodies", "lute"),
                        "war_drums", List.of())));
    }

    @Test
    void everyPacketCrossesTheWireUnchanged() {
        // roundTrip checks every call. The result is kept only where fields are inspected
        // afterwards.
        roundTrip(new ClientPresentationC2SPacket(2, true), ClientPresentationC2SPacket::encode,
                ClientPresentationC2SPacket::decode);
        roundTrip(new SelectAuraC2SPacket(BuffTier.MOBILE, new ResourceLocation("immersive_melodies", "lute"),
                SelectionMode.EXPLICIT, "war_drums", 42L), SelectAuraC2SPacket::encode, SelectAuraC2SPacket::decode);
        // An OFF selection with a null instrument and a null aura id checks that the absent
        // branches encode and decode symmetrically.
        roundTrip(new SelectAuraC2SPacket(BuffTier.STATIONARY, null, SelectionMode.OFF, null, 0L),
                SelectAuraC2SPacket::encode, SelectAuraC2SPacket::decode);
        roundTrip(new SpellStatusS2CPacket("zephyrs_blessing", SpellStatus.COOLDOWN, 120,
                "spell.effectiveinstruments.blocked.broken", true), SpellStatusS2CPacket::encode,
                SpellStatusS2CPacket::decode);

        DuetCueS2CPacket cue = roundTrip(new DuetCueS2CPacket(List.of(new Vec3(1.5, 64, -3), new Vec3(4, 65.25, -1)),
                0xFF8000, true), DuetCueS2CPacket::encode, DuetCueS2CPacket::decode);
        // Reads decoded values rather than bytes: both positions come back with all three
        // components in order, and 1.5 and 65.25 show that coordinates are not rounded.
        assertEquals(List.of(1.5, 64.0, -3.0, 4.0, 65.25, -1.0), List.of(cue.positions.get(0).f_82479_,
                cue.positions.get(0).f_82480_, cue.positions.get(0).f_82481_, cue.positions.get(1).f_82479_,
                cue.positions.get(1).f_82480_, cue.positions.get(1).f_82481_));
        assertEquals(0xFF8000, cue.color);

        PerformanceStatusS2CPacket status = new PerformanceStatusS2CPacket(PerformanceStatusS2CPacket.Phase.WAITING,
                false, LYRE, "zephyrs_blessing", false, 2, 3, 0);
        // Status is compared with its own sameAs after the round trip, not with equals.
        assertEquals(true, status.sameAs(roundTrip(status, PerformanceStatusS2CPacket::encode,
                PerformanceStatusS2CPacket::decode)));

        SyncAuraSelectionS2CPacket selection = roundTrip(new SyncAuraSelectionS2CPacket(BuffTier.STATIONARY, LYRE,
                        SelectionMode.EXPLICIT, "war_drums", SelectionRules.Reason.SAVED_CHOICE_UNAVAILABLE, true, 42L),
                SyncAuraSelectionS2CPacket::encode, SyncAuraSelectionS2CPacket::decode);
        // Every selection field is read back, including the rejected flag and revision 42.
        assertEquals(List.of(BuffTier.STATIONARY, LYRE, SelectionMode.EXPLICIT, "war_drums",
                        SelectionRules.Reason.SAVED_CHOICE_UNAVAILABLE, true, 42L),
                List.of(selection.tier, selection.instrumentId, selection.mode, selection.auraId, selection.reason,
                        selection.rejected, selection.revision));

        // Kind 1 is a value the decoder accepts. The checks below confirm entry order, a float in
        // the nested spell view and the allowed list of the first stationary mapping.
        SyncAuraCatalogS2CPacket cat = roundTrip(catalog(1), SyncAuraCatalogS2CPacket::encode,
                SyncAuraCatalogS2CPacket::decode);
        assertEquals(42L, cat.revision());
        assertEquals(List.of("zephyrs_blessing", "war_drums"), cat.entries().stream().map(e -> e.id()).toList());
        assertEquals(4.5f, cat.entries().get(0).spell().nativeRadius());
        assertEquals(List.of("zephyrs_blessing", "war_drums"), cat.stationary().get(0).allowed());

        // LinkedHashMap and LinkedHashSet fix the order in which rows are written. Because
        // roundTrip compares bytes, the decoded collections must re-encode in that same order.
        Map<ResourceLocation, InstrumentDurabilityConfig.Entry> rows = new LinkedHashMap<>();
        rows.put(LYRE, new InstrumentDurabilityConfig.Entry(800, new ResourceLocation("minecraft", "string"), 100));
        // The null in the middle slot covers an optional id in a durability row.
        rows.put(new ResourceLocation("immersive_melodies", "lute"), new InstrumentDurabilityConfig.Entry(1200, null, 1));
        SyncInstrumentDataS2CPacket data = roundTrip(new SyncInstrumentDataS2CPacket(
                        new SyncInstrumentDataS2CPacket.Policy(true, true, 1, 2, 3, false, 900), rows,
                        new LinkedHashSet<>(List.of(LYRE, new ResourceLocation("immersive_melodies", "lute")))),
                SyncInstrumentDataS2CPacket::encode, SyncInstrumentDataS2CPacket::decode);
        // Policy, rows and instruments are compared with equals, so decode must rebuild the same
        // content. Set.of ignores order.
        assertEquals(new SyncInstrumentDataS2CPacket.Policy(true, true, 1, 2, 3, false, 900), data.policy);
        assertEquals(rows, data.entries);
        assertEquals(Set.of(LYRE, new ResourceLocation("immersive_melodies", "lute")), data.instruments);
    }

    @Test
    void malformedInputIsRefusedOrClamped() {
        // Counts past the caps, and ordinals the receiver does not know, reject the whole packet.
        FriendlyByteBuf manyEntries = new FriendlyByteBuf(Unpooled.buffer());
        // These bytes follow the catalog encoder's order up to its entry count: revision 1, two
        // zero bytes, two false flags and two empty strings. The count 513 comes next, with no
        // entries after it.
        manyEntries.m_130103_(1L);
        manyEntries.writeByte(0);
        manyEntries.writeByte(0);
        manyEntries.writeBoolean(false);
        manyEntries.writeBoolean(false);
        manyEntries.m_130072_("", 64);
        manyEntries.m_130072_("", 128);
        manyEntries.m_130130_(513);
        // Expecting DecoderException, not an index error from reading an empty buffer, shows that
        // the count is checked before any entry is read.
        assertThrows(DecoderException.class, () -> SyncAuraCatalogS2CPacket.decode(manyEntries));
        FriendlyByteBuf badKind = new FriendlyByteBuf(Unpooled.buffer());
        // Encoding kind 9 succeeds; only the decoder refuses it.
        SyncAuraCatalogS2CPacket.encode(catalog(9), badKind);
        assertThrows(DecoderException.class, () -> SyncAuraCatalogS2CPacket.decode(badKind));

        FriendlyByteBuf negativeRows = new FriendlyByteBuf(Unpooled.buffer());
        // A hand-written durability packet: the policy values come first, then a row count of -1.
        // Decode must throw rather than treat the negative count as zero rows.
        negativeRows.writeBoolean(true);
        negativeRows.writeBoolean(false);
        negativeRows.m_130130_(1);
        negativeRows.m_130130_(1);
        negativeRows.m_130130_(2);
        negativeRows.writeBoolean(true);
        negativeRows.m_130130_(800);
        negativeRows.m_130130_(-1);
        assertThrows(DecoderException.class, () -> SyncInstrumentDataS2CPacket.decode(negativeRows));

        // A duet cue count is clamped to 0..8 positions.
        FriendlyByteBuf noPerformers = new FriendlyByteBuf(Unpooled.buffer());
        // A count of -3 clamps to zero positions. The colour and flag that follow still decode to
        // the values written, which shows that clamping reads no position bytes and does not shift
        // the stream.
        noPerformers.m_130130_(-3);
        noPerformers.writeInt(0xFFFFFF);
        noPerformers.writeBoolean(true);
        DuetCueS2CPacket none = DuetCueS2CPacket.decode(noPerformers);
        assertEquals(0xFFFFFF, none.color);
        assertEquals(List.of(), none.positions);

        // Out-of-range policy values are clamped into their ranges.
        FriendlyByteBuf policy = new FriendlyByteBuf(Unpooled.buffer());
        // Encoding accepts the out-of-range values. After decode, 100 becomes 64, -5 becomes 0 and
        // both zeros become 1, while the booleans pass through unchanged.
        SyncInstrumentDataS2CPacket.encode(new SyncInstrumentDataS2CPacket(
                new SyncInstrumentDataS2CPacket.Policy(true, false, 100, -5, 0, true, 0),
                Map.of(LYRE, new InstrumentDurabilityConfig.Entry(50, null, 250)), Set.of()), policy);
        SyncInstrumentDataS2CPacket clamped = SyncInstrumentDataS2CPacket.decode(policy);
        assertEquals(new SyncInstrumentDataS2CPacket.Policy(true, false, 64, 0, 1, true, 1), clamped.policy);
        // The row built with 50 and 250 reads back with repairPerUnit 50.
        assertEquals(50, clamped.entries.get(LYRE).repairPerUnit());

        // Unknown phases and reasons fall back instead of failing; counts are clamped.
        FriendlyByteBuf phase = new FriendlyByteBuf(Unpooled.buffer());
        // A null instrument and a null aura id cover the absent branches. The oversized counts
        // 1200 and 12000 are checked below.
        PerformanceStatusS2CPacket.encode(new PerformanceStatusS2CPacket(PerformanceStatusS2CPacket.Phase.ACTIVE,
                true, null, null, true, 5, 1200, 12000), phase);
        // Byte 0 holds the phase, so writing 99 there gives a phase the decoder does not know.
        // This offset breaks if any field is ever written before the phase.
        phase.setByte(0, 99);
        PerformanceStatusS2CPacket readout = PerformanceStatusS2CPacket.decode(phase);
        // An unknown phase falls back to IDLE instead of throwing, and the rest of the packet
        // still decodes.
        assertEquals(PerformanceStatusS2CPacket.Phase.IDLE, readout.phase);
        assertNull(readout.auraId);
        // Threshold and targets come back capped at 999 and 9999.
        assertEquals(List.of(999, 9999), List.of(readout.threshold, readout.targets));

        FriendlyByteBuf reason = new FriendlyByteBuf(Unpooled.buffer());
        SyncAuraSelectionS2CPacket.encode(new SyncAuraSelectionS2CPacket(BuffTier.MOBILE, null, SelectionMode.OFF,
                null, SelectionRules.Reason.OFF, false, 7L), reason);
        // Offset 4 assumes one byte each for the tier, the absent-instrument marker, the mode and
        // the empty aura string. Widening the encoding of any of these moves the reason to a later
        // byte.
        reason.setByte(4, 99); // tier, no instrument, mode, empty aura id, then the reason
        // An unknown reason falls back to NO_MAPPING instead of failing.
        assertEquals(SelectionRules.Reason.NO_MAPPING, SyncAuraSelectionS2CPacket.decode(reason).reason);
    }
}
