/*
 * Builds a size-capped snapshot of the server's aura catalog, sends it to the client and hands it
 * to the client-side catalog. fromServer reads the registry's presets, their resolved entries and
 * both instrument mapping tables, and turns them into the nested view records, cutting each list
 * at its MAX_ limit. encode and decode must write and read the fields in exactly the same order.
 * decode checks every count and enum index again and throws DecoderException on values out of
 * range rather than accepting them. handle queues the delivery onto the main thread and runs the
 * client callback only on the client dist.
 */
package com.telvovel.effectiveinstruments.network.packet;

import com.telvovel.effectiveinstruments.aura.AuraAction;
import com.telvovel.effectiveinstruments.aura.AuraPreset;
import com.telvovel.effectiveinstruments.aura.AuraRegistry;
import com.telvovel.effectiveinstruments.aura.BuffTier;
import com.telvovel.effectiveinstruments.aura.InstrumentAuraMapping;
import com.telvovel.effectiveinstruments.aura.MobileInstrumentAuraMapping;
import com.telvovel.effectiveinstruments.aura.Polarity;
import com.telvovel.effectiveinstruments.client.ClientAuraCatalog;
import com.telvovel.effectiveinstruments.spell.CatalogResolver;
import com.telvovel.effectiveinstruments.spell.ProviderStatus;
import com.telvovel.effectiveinstruments.spell.ResolvedAuraCatalog;
import com.telvovel.effectiveinstruments.spell.SpellAvailability;
import com.telvovel.effectiveinstruments.spell.SpellInfo;
import com.telvovel.effectiveinstruments.spell.SpellProviderMode;
import com.telvovel.effectiveinstruments.spell.SpellResourceMode;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Revisioned server aura catalog view: presets and spells, their resolved availability/icons/effects,
 * instrument→aura mappings (stationary & mobile) and the provider mode/version. Bounded on all counts.
 */
public class SyncAuraCatalogS2CPacket {

    /**
     * These limits are shared by the builder and the decoder, so fromServer never produces more
     * items than decode accepts; a count above them fails decoding. MAX_ID and MAX_KEY are also
     * the string length limits passed on both sides for ids and keys.
     */
    static final int MAX_ENTRIES = 512;
    static final int MAX_MAPPINGS = 512;
    static final int MAX_ALLOWED = 64;
    static final int MAX_EFFECTS = 16;
    static final int MAX_ID = 64;
    static final int MAX_KEY = 128;

    /** Wire view of a resolved spell descriptor. */
    public record SpellView(ResourceLocation spellId, String nameKey, ResourceLocation icon,
                             int schoolColor, int level, int castTicks, int cooldownTicks,
                             float nativeRadius, int fieldDurationTicks, int manaCost) {}

    public record EffectView(ResourceLocation effectId, int amplifier) {}

    /** kind/availability are CatalogResolver.Kind / SpellAvailability ordinals (bounded on read). */
    public record EntryView(String id, Component displayName, Component description, int color,
                            boolean offensive, int tiersMask, boolean enabled, boolean showInSelector,
                            int sortOrder, @Nullable ResourceLocation icon,
                            @Nullable ResourceLocation iconSelected, int kind, int availability,
                            @Nullable ResourceLocation actionSpellId, int actionLevel,
                            @Nullable SpellView spell, List<EffectView> effects) {}

    /**
     * One instrument's default aura id and its allowed aura ids; the allowed list is cut to
     * MAX_ALLOWED by bounded() when built and checked against the same limit on decode.
     */
    public record MappingView(ResourceLocation instrumentId, String defaultAuraId, List<String> allowed) {}

    private final long revision;
    private final SpellProviderMode mode;
    private final SpellResourceMode resourceMode;
    private final boolean providerInstalled;
    private final boolean providerAvailable;
    private final String providerVersion;
    private final String providerReasonKey;
    private final List<EntryView> entries;
    private final List<MappingView> stationary;
    private final List<MappingView> mobile;

    /** Canonical constructor, also used by the decode path. */
    public SyncAuraCatalogS2CPacket(long revision, SpellProviderMode mode, SpellResourceMode resourceMode,
                                    boolean providerInstalled, boolean providerAvailable, String providerVersion,
                                    String providerReasonKey, List<EntryView> entries,
                                    List<MappingView> stationary, List<MappingView> mobile) {
        this.revision = revision;
        this.mode = mode;
        this.resourceMode = resourceMode;
        this.providerInstalled = providerInstalled;
        this.providerAvailable = providerAvailable;
        // A null version or reason key becomes an empty string, so encode never gets null for
        // these two strings.
        this.providerVersion = providerVersion == null ? "" : providerVersion;
        this.providerReasonKey = providerReasonKey == null ? "" : providerReasonKey;
        // List.copyOf stores unmodifiable copies and throws NullPointerException on a null list or
        // a null element, so callers must pass non-null lists without null items.
        this.entries = List.copyOf(entries);
        this.stationary = List.copyOf(stationary);
        this.mobile = List.copyOf(mobile);
    }

    public long revision() { return revision; }
    public SpellProviderMode mode() { return mode; }
    public SpellResourceMode resourceMode() { return resourceMode; }
    public boolean providerInstalled() { return providerInstalled; }
    public boolean providerAvailable() { return providerAvailable; }
    public String providerVersion() { return providerVersion; }
    public String providerReasonKey() { return providerReasonKey; }
    public List<EntryView> entries() { return entries; }
    public List<MappingView> stationary() { return stationary; }
    public List<MappingView> mobile() { return mobile; }

    // ---- Server-side snapshot builder ----

    public static SyncAuraCatalogS2CPacket fromServer() {
        ResolvedAuraCatalog catalog = AuraRegistry.catalog();
        ProviderStatus status = catalog.providerStatus();
        List<EntryView> entries = new ArrayList<>();
        for (AuraPreset p : AuraRegistry.getAllPresets()) {
            // Presets past the 512th are dropped from the snapshot, which keeps the entry count
            // within what decode allows.
            if (entries.size() >= MAX_ENTRIES) break;
            Optional<ResolvedAuraCatalog.Entry> re = catalog.get(p.id());
            // When the resolved catalog has no entry for a preset, kind and availability fall back
            // by isSpell: a spell preset becomes CUSTOM_SPELL with PROVIDER_UNAVAILABLE, any other
            // preset becomes LEGACY with AVAILABLE.
            int kind = re.map(e -> e.resolution().kind().ordinal())
                    .orElse(p.isSpell() ? CatalogResolver.Kind.CUSTOM_SPELL.ordinal()
                            : CatalogResolver.Kind.LEGACY.ordinal());
            int availability = re.map(e -> e.resolution().availability().ordinal())
                    .orElse(p.isSpell() ? SpellAvailability.PROVIDER_UNAVAILABLE.ordinal()
                            : SpellAvailability.AVAILABLE.ordinal());
            SpellView spell = null;
            // A spell view exists only when a resolved entry exists and carries spell info;
            // otherwise spell stays null and encode writes a false presence flag.
            SpellInfo info = re.map(ResolvedAuraCatalog.Entry::spell).orElse(null);
            if (info != null) {
                spell = new SpellView(info.spellId(), info.nameKey(), info.iconTexture(), info.schoolColor(),
                        info.level(), info.castTimeTicks(), info.cooldownTicks(), info.nativeRadius(),
                        info.fieldDurationTicks(), info.manaCost());
            }
            List<EffectView> effects = new ArrayList<>();
            for (AuraPreset.EffectEntry e : p.effects()) {
                if (effects.size() >= MAX_EFFECTS) break;
                // Effects with no registry key are skipped, so the list can be shorter than the
                // preset's; the cap of 16 counts only the effects actually added.
                ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(e.effect());
                if (key != null) effects.add(new EffectView(key, e.amplifier()));
            }
            // A preset without a spell action sends a null action spell id and level 0.
            AuraAction.SpellCast action = p.spellAction();
            // Bit 0 marks stationary support and bit 1 mobile, so a preset supporting both gives 3
            // and mobile only gives 2; decode keeps only these two bits.
            int tiers = (p.supports(BuffTier.STATIONARY) ? 1 : 0) | (p.supports(BuffTier.MOBILE) ? 2 : 0);
            entries.add(new EntryView(p.id(), p.displayName(), p.description(), p.color(), p.isOffensive(),
                    tiers, p.enabled(), p.showInSelector(), p.sortOrder(), p.iconTexture(), p.selectedIconTexture(),
                    kind, availability, action == null ? null : action.spellId(),
                    action == null ? 0 : action.spellLevel(), spell, effects));
        }
        List<MappingView> stationary = new ArrayList<>();
        // The mappings are taken in the order the map's entry set yields them, and only the first
        // 512 are kept.
        for (Map.Entry<ResourceLocation, InstrumentAuraMapping.InstrumentAuraConfig> e : InstrumentAuraMapping.all().entrySet()) {
            if (stationary.size() >= MAX_MAPPINGS) break;
            stationary.add(new MappingView(e.getKey(), e.getValue().defaultAuraId(), bounded(e.getValue().allowedAuraIds())));
        }
        List<MappingView> mobile = new ArrayList<>();
        for (Map.Entry<ResourceLocation, MobileInstrumentAuraMapping.MobileAuraConfig> e : MobileInstrumentAuraMapping.all().entrySet()) {
            if (mobile.size() >= MAX_MAPPINGS) break;
            mobile.add(new MappingView(e.getKey(), e.getValue().defaultAuraId(), bounded(e.getValue().allowedAuraIds())));
        }
        return new SyncAuraCatalogS2CPacket(AuraRegistry.revision(), catalog.mode(), catalog.resourceMode(),
                status.installed(), status.available(), status.version(), status.reasonKey(), entries, stationary, mobile);
    }

    /**
     * Lists longer than 64 are cut to a subList view of their first 64 ids (70 ids give 64);
     * shorter lists are returned as they are, not copied.
     */
    private static List<String> bounded(List<String> ids) {
        return ids.size() > MAX_ALLOWED ? ids.subList(0, MAX_ALLOWED) : ids;
    }

    // ---- Wire format ----

    public static void encode(SyncAuraCatalogS2CPacket msg, FriendlyByteBuf buf) {
        // The order of writes here is the wire format; any change must be made in decode as well,
        // or every later field is read from the wrong place.
        buf.m_130103_(msg.revision);
        // Enum ordinals go out as single bytes, so reordering the enum constants changes what they
        // mean on the wire; decode rejects ordinals outside the enum's range.
        buf.writeByte(msg.mode.ordinal());
        buf.writeByte(msg.resourceMode.ordinal());
        buf.writeBoolean(msg.providerInstalled);
        buf.writeBoolean(msg.providerAvailable);
        buf.m_130072_(msg.providerVersion, MAX_ID);
        buf.m_130072_(msg.providerReasonKey, MAX_KEY);
        buf.m_130130_(msg.entries.size());
        for (EntryView e : msg.entries) {
            buf.m_130072_(e.id(), MAX_ID);
            buf.m_130083_(e.displayName());
            buf.m_130083_(e.description());
            buf.writeInt(e.color());
            buf.writeBoolean(e.offensive());
            buf.writeByte(e.tiersMask());
            buf.writeBoolean(e.enabled());
            buf.writeBoolean(e.showInSelector());
            buf.m_130130_(e.sortOrder());
            writeOptionalRl(buf, e.icon());
            writeOptionalRl(buf, e.iconSelected());
            buf.writeByte(e.kind());
            buf.writeByte(e.availability());
            writeOptionalRl(buf, e.actionSpellId());
            buf.m_130130_(e.actionLevel());
            // A presence flag comes before the optional spell block, and decode reads the block
            // only when the flag is true.
            buf.writeBoolean(e.spell() != null);
            if (e.spell() != null) {
                SpellView s = e.spell();
                buf.m_130085_(s.spellId());
                buf.m_130072_(s.nameKey(), MAX_KEY);
                buf.m_130085_(s.icon());
                buf.writeInt(s.schoolColor());
                buf.m_130130_(s.level());
                buf.m_130130_(s.castTicks());
                buf.m_130130_(s.cooldownTicks());
                buf.writeFloat(s.nativeRadius());
                buf.m_130130_(s.fieldDurationTicks());
                buf.m_130130_(s.manaCost());
            }
            // The effect count comes before the effects; decode rejects a count above 16.
            buf.m_130130_(e.effects().size());
            for (EffectView ef : e.effects()) {
                buf.m_130085_(ef.effectId());
                buf.writeByte(ef.amplifier());
            }
        }
        // Stationary mappings are written before mobile ones, and decode reads them in that same
        // order.
        writeMappings(buf, msg.stationary);
        writeMappings(buf, msg.mobile);
    }

    public static SyncAuraCatalogS2CPacket decode(FriendlyByteBuf buf) {
        long revision = buf.m_130258_();
        SpellProviderMode mode = enumOf(SpellProviderMode.values(), buf.readByte());
        SpellResourceMode resourceMode = enumOf(SpellResourceMode.values(), buf.readByte());
        boolean installed = buf.readBoolean();
        boolean available = buf.readBoolean();
        String version = buf.m_130136_(MAX_ID);
        String reasonKey = buf.m_130136_(MAX_KEY);
        // The count is checked before the list is sized, so a negative count or one above 512
        // throws DecoderException instead of allocating.
        int n = boundedCount(buf.m_130242_(), MAX_ENTRIES, "entries");
        List<EntryView> entries = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String id = buf.m_130136_(MAX_ID);
            Component name = buf.m_130238_();
            Component desc = buf.m_130238_();
            int color = buf.readInt();
            boolean offensive = buf.readBoolean();
            // Only the two tier bits are kept, so stray high bits are dropped: a byte of 0b111
            // becomes 3.
            int tiers = buf.readByte() & 0b11;
            boolean enabled = buf.readBoolean();
            boolean show = buf.readBoolean();
            int sort = buf.m_130242_();
            ResourceLocation icon = readOptionalRl(buf);
            ResourceLocation iconSel = readOptionalRl(buf);
            // Kind and availability stay as raw ordinals but must lie inside their enum's range,
            // or decoding fails.
            int kind = boundedOrdinal(buf.readByte(), CatalogResolver.Kind.values().length, "kind");
            int availability = boundedOrdinal(buf.readByte(), SpellAvailability.values().length, "availability");
            ResourceLocation actionSpell = readOptionalRl(buf);
            int actionLevel = buf.m_130242_();
            SpellView spell = null;
            if (buf.readBoolean()) {
                // Java evaluates constructor arguments from left to right, so these reads follow
                // encode's order: spell id, name key, icon, color, level, cast ticks, cooldown,
                // radius, duration, mana cost.
                spell = new SpellView(buf.m_130281_(), buf.m_130136_(MAX_KEY),
                        buf.m_130281_(), buf.readInt(), buf.m_130242_(),
                        buf.m_130242_(), buf.m_130242_(), finite(buf.readFloat()),
                        buf.m_130242_(), buf.m_130242_());
            }
            int ne = boundedCount(buf.m_130242_(), MAX_EFFECTS, "effects");
            List<EffectView> effects = new ArrayList<>(ne);
            for (int j = 0; j < ne; j++) {
                // The amplifier comes back from one signed byte, and any negative value is raised
                // to 0.
                effects.add(new EffectView(buf.m_130281_(), Math.max(0, Math.min(255, buf.readByte()))));
            }
            entries.add(new EntryView(id, name, desc, color, offensive, tiers, enabled, show, sort,
                    icon, iconSel, kind, availability, actionSpell, actionLevel, spell, effects));
        }
        // Stationary mappings are read before mobile ones, matching the order encode writes them.
        List<MappingView> stationary = readMappings(buf);
        List<MappingView> mobile = readMappings(buf);
        return new SyncAuraCatalogS2CPacket(revision, mode, resourceMode, installed, available,
                version, reasonKey, entries, stationary, mobile);
    }

    public static void handle(SyncAuraCatalogS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // enqueueWork moves the update onto the main thread, and DistExecutor runs the
        // ClientAuraCatalog call only on the client dist.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientAuraCatalog.accept(msg)));
        ctx.setPacketHandled(true);
    }

    /**
     * Each mapping is written as its instrument id, its default aura id, the allowed count and
     * then each allowed id; readMappings reads them back in the same order.
     */
    private static void writeMappings(FriendlyByteBuf buf, List<MappingView> mappings) {
        buf.m_130130_(mappings.size());
        for (MappingView m : mappings) {
            buf.m_130085_(m.instrumentId());
            buf.m_130072_(m.defaultAuraId(), MAX_ID);
            buf.m_130130_(m.allowed().size());
            for (String id : m.allowed()) buf.m_130072_(id, MAX_ID);
        }
    }

    private static List<MappingView> readMappings(FriendlyByteBuf buf) {
        int n = boundedCount(buf.m_130242_(), MAX_MAPPINGS, "mappings");
        List<MappingView> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            ResourceLocation instrument = buf.m_130281_();
            String def = buf.m_130136_(MAX_ID);
            // The allowed count is checked against 64 before the list is sized, the same limit
            // bounded() applies when building.
            int na = boundedCount(buf.m_130242_(), MAX_ALLOWED, "allowed");
            List<String> allowed = new ArrayList<>(na);
            for (int j = 0; j < na; j++) allowed.add(buf.m_130136_(MAX_ID));
            out.add(new MappingView(instrument, def, allowed));
        }
        return out;
    }

    private static void writeOptionalRl(FriendlyByteBuf buf, @Nullable ResourceLocation rl) {
        // A boolean presence flag comes before the id, and readOptionalRl returns null when the
        // flag is false.
        buf.writeBoolean(rl != null);
        if (rl != null) buf.m_130085_(rl);
    }

    @Nullable private static ResourceLocation readOptionalRl(FriendlyByteBuf buf) {
        return buf.readBoolean() ? buf.m_130281_() : null;
    }

    /**
     * The range is inclusive at both ends: with max 512, a count of 512 passes, while 513 and -1
     * throw DecoderException with the field name in the message.
     */
    static int boundedCount(int n, int max, String what) {
        if (n < 0 || n > max) throw new DecoderException("EI catalog: " + what + " count " + n + " outside 0.." + max);
        return n;
    }

    /**
     * The upper bound is exclusive: for an enum with three constants, only 0, 1 and 2 pass.
     */
    private static int boundedOrdinal(int v, int size, String what) {
        if (v < 0 || v >= size) throw new DecoderException("EI catalog: invalid " + what + " " + v);
        return v;
    }

    /**
     * Unlike boundedOrdinal, this returns the enum constant itself, and any ordinal outside the
     * array fails decoding.
     */
    private static <E extends Enum<E>> E enumOf(E[] values, int ordinal) {
        if (ordinal < 0 || ordinal >= values.length) throw new DecoderException("EI catalog: invalid enum " + ordinal);
        return values[ordinal];
    }

    // Clamps a received radius to a finite value in [0, 256].
    private static float finite(float f) {
        // NaN, infinities and negative values become 0, and values above 256 are capped: 300.5
        // becomes 256, -2 becomes 0, and 12.5 stays as it is.
        return Float.isFinite(f) && f >= 0 ? Math.min(f, 256f) : 0f;
    }

    /** Offensive presets are negative, all others positive. */
    public static Polarity polarityOf(EntryView e) {
        return e.offensive() ? Polarity.NEGATIVE : Polarity.POSITIVE;
    }
}
