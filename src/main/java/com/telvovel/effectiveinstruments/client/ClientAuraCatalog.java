/*
 * Keeps the client's copy of the server's aura catalog and answers which presets an instrument may
 * select for each tier. accept turns one sync packet into sorted entries and per-instrument
 * stationary and mobile mappings, then publishes them together as a single State. accept then
 * notifies the overlay injector, and clear drops back to the empty state. Readers copy the
 * volatile state once and derive allowed lists, defaults and mapping checks from that one snapshot
 * through mappingView and SelectionRules.
 */
package com.telvovel.effectiveinstruments.client;

import com.telvovel.effectiveinstruments.aura.AuraAction;
import com.telvovel.effectiveinstruments.aura.AuraPreset;
import com.telvovel.effectiveinstruments.aura.BuffTier;
import com.telvovel.effectiveinstruments.aura.PresetMetadata;
import com.telvovel.effectiveinstruments.aura.SelectionRules;
import com.telvovel.effectiveinstruments.client.event.AuraOverlayInjector;
import com.telvovel.effectiveinstruments.network.packet.SyncAuraCatalogS2CPacket;
import com.telvovel.effectiveinstruments.spell.CatalogResolver;
import com.telvovel.effectiveinstruments.spell.SpellAvailability;
import com.telvovel.effectiveinstruments.spell.SpellProviderMode;
import com.telvovel.effectiveinstruments.spell.SpellResourceMode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * CLIENT-ONLY view of the aura catalog, built from the server's {@link SyncAuraCatalogS2CPacket}:
 * entries with their availability, per-instrument mappings and mapped defaults.
 *
 * <p>{@link #received()} tells whether a server catalog has been synced; until then the view is
 * empty.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientAuraCatalog {
    private ClientAuraCatalog() {}

    /** Resolved catalog entry: the preset with its kind, availability and synced spell view. */
    public record Entry(AuraPreset preset, CatalogResolver.Kind kind, SpellAvailability availability,
                        @Nullable SyncAuraCatalogS2CPacket.SpellView spell) {
        /**
         * Any kind other than LEGACY counts as a spell.
         */
        public boolean isSpell() { return kind != CatalogResolver.Kind.LEGACY; }
    }

    /**
     * Bundles every synced field so that one assignment in accept or clear replaces all of them at
     * once, and a reader never mixes entries from one packet with mappings from another.
     */
    private record State(long revision, SpellProviderMode mode, SpellResourceMode resourceMode,
                         boolean providerInstalled, boolean providerAvailable, String providerVersion,
                         String providerReasonKey, Map<String, Entry> entries,
                         Map<ResourceLocation, SyncAuraCatalogS2CPacket.MappingView> stationary,
                         Map<ResourceLocation, SyncAuraCatalogS2CPacket.MappingView> mobile, boolean received) {}
    /**
     * Used before any sync and after clear: revision 0, AUTO mode, INSTRUMENT resources, no
     * provider, empty maps and received false.
     */
    private static final State EMPTY =
            new State(0L, SpellProviderMode.AUTO, SpellResourceMode.INSTRUMENT, false, false, "", "",
                    Map.of(), Map.of(), Map.of(), false);
    /**
     * Volatile, so a replacement is visible to readers on any thread; methods that need several
     * fields copy it to a local first.
     */
    private static volatile State state = EMPTY;

    /** Applies one sync packet atomically (replace-all). */
    public static void accept(SyncAuraCatalogS2CPacket msg) {
        // Insertion order is the sorted order, so entries().values() and therefore allowed()
        // iterate by sortOrder, then id.
        Map<String, Entry> entries = new LinkedHashMap<>();
        List<SyncAuraCatalogS2CPacket.EntryView> views = new ArrayList<>(msg.entries());
        // Example: (sortOrder 5, "c"), (10, "b") and (10, "a") end up ordered c, a, b.
        views.sort(Comparator.comparingInt(SyncAuraCatalogS2CPacket.EntryView::sortOrder)
                .thenComparing(SyncAuraCatalogS2CPacket.EntryView::id));
        // On a duplicate id the later view replaces the value but keeps the first one's position.
        for (SyncAuraCatalogS2CPacket.EntryView v : views) entries.put(v.id(), toEntry(v));
        Map<ResourceLocation, SyncAuraCatalogS2CPacket.MappingView> stationary = new LinkedHashMap<>();
        // When an instrument appears twice, its last mapping wins; the same holds for the mobile
        // map below.
        for (SyncAuraCatalogS2CPacket.MappingView m : msg.stationary()) stationary.put(m.instrumentId(), m);
        Map<ResourceLocation, SyncAuraCatalogS2CPacket.MappingView> mobile = new LinkedHashMap<>();
        for (SyncAuraCatalogS2CPacket.MappingView m : msg.mobile()) mobile.put(m.instrumentId(), m);
        state = new State(msg.revision(), msg.mode(), msg.resourceMode(), msg.providerInstalled(),
                msg.providerAvailable(), msg.providerVersion(), msg.providerReasonKey(),
                entries, stationary, mobile, true);
        // Runs after the new state is published, so anything it triggers already reads the new
        // catalog.
        AuraOverlayInjector.onCatalogChanged();
    }

    private static Entry toEntry(SyncAuraCatalogS2CPacket.EntryView v) {
        List<AuraPreset.EffectEntry> effects = new ArrayList<>();
        for (SyncAuraCatalogS2CPacket.EffectView e : v.effects()) {
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(e.effectId());
            // Effect ids unknown to the registry are dropped silently.
            if (effect != null) effects.add(new AuraPreset.EffectEntry(effect, e.amplifier()));
        }
        Set<BuffTier> tiers = EnumSet.noneOf(BuffTier.class);
        // Bit 1 means stationary and bit 2 means mobile, so a mask of 3 gives both tiers.
        if ((v.tiersMask() & 1) != 0) tiers.add(BuffTier.STATIONARY);
        if ((v.tiersMask() & 2) != 0) tiers.add(BuffTier.MOBILE);
        // A mask with neither bit set, such as 0 or 4, falls back to stationary only.
        if (tiers.isEmpty()) tiers.add(BuffTier.STATIONARY);
        // Kind and availability are sent as enum ordinals; an index outside the enum throws
        // ArrayIndexOutOfBoundsException.
        CatalogResolver.Kind kind = CatalogResolver.Kind.values()[v.kind()];
        // A spell id makes a SpellCast at the performer, with its level raised to at least 1 (0 or
        // -3 become 1). Without one, the resolved effects become a legacy action.
        AuraAction action = v.actionSpellId() != null
                ? new AuraAction.SpellCast(AuraAction.SpellCast.PROVIDER_IRONS, v.actionSpellId(),
                        Math.max(1, v.actionLevel()), AuraAction.Placement.PERFORMER, 0)
                : new AuraAction.LegacyEffects(effects);
        // Only legacy presets carry the effect list; spell presets get an empty one.
        AuraPreset preset = new AuraPreset(v.id(), v.displayName(), v.description(), v.color(),
                action instanceof AuraAction.LegacyEffects ? effects : List.of(),
                0, -1, v.enabled(), v.sortOrder(), v.icon(), v.iconSelected(), tiers,
                v.showInSelector(), SyncAuraCatalogS2CPacket.polarityOf(v), action,
                PresetMetadata.CODE_DEFINED);
        return new Entry(preset, kind, SpellAvailability.values()[v.availability()], v.spell());
    }

    public static void clear() { state = EMPTY; }

    /** True once the server catalog has been received. */
    public static boolean received() { return state.received(); }

    public static long revision() { return state.revision(); }
    public static SpellResourceMode resourceMode() { return state.resourceMode(); }
    public static SpellProviderMode providerMode() { return state.mode(); }

    public static boolean providerAvailable() { return state.providerAvailable(); }

    /**
     * Empty when the id is unknown or nothing has been synced yet.
     */
    public static Optional<Entry> entry(String auraId) { return Optional.ofNullable(state.entries().get(auraId)); }

    /** True iff the instrument has a mobile-tier mapping. */
    public static boolean hasMobileMapping(ResourceLocation instrumentId) { return state.mobile().containsKey(instrumentId); }

    public static List<AuraPreset> allowedStationary(@Nullable ResourceLocation instrumentId) {
        return allowed(com.telvovel.effectiveinstruments.aura.BuffTier.STATIONARY, instrumentId);
    }

    public static List<AuraPreset> allowedMobile(@Nullable ResourceLocation instrumentId) {
        return allowed(com.telvovel.effectiveinstruments.aura.BuffTier.MOBILE, instrumentId);
    }

    /** Allowed presets for one tier and instrument, using the shared selection rules. */
    public static List<AuraPreset> allowed(BuffTier tier, @Nullable ResourceLocation instrumentId) {
        // Reads state once, so the views and the mapping come from the same packet.
        State s = state;
        Map<String, SelectionRules.PresetView> views = new LinkedHashMap<>();
        for (Entry e : s.entries().values()) views.put(e.preset().id(), SelectionRules.PresetView.of(e.preset()));
        SelectionRules.MappingView mapping = mappingView(s, tier, instrumentId);
        List<AuraPreset> out = new ArrayList<>();
        // Ids that SelectionRules returns but that have no entry are skipped.
        for (String id : SelectionRules.allowedIds(tier, mapping, views, views.values())) {
            Entry e = s.entries().get(id);
            if (e != null) out.add(e.preset());
        }
        return out;
    }

    /**
     * True only for a non-null instrument that has a mapping in this tier's map.
     */
    public static boolean isMapped(BuffTier tier, @Nullable ResourceLocation instrumentId) {
        return mappingView(state, tier, instrumentId) != null;
    }

    /** Mapped default preset for the tier and instrument, or null if there is none. */
    @Nullable
    public static AuraPreset mappedDefault(BuffTier tier, @Nullable ResourceLocation instrumentId) {
        State s = state;
        SelectionRules.MappingView m = mappingView(s, tier, instrumentId);
        if (m == null) return null;
        // A default id that is missing from the entries yields null, just as having no mapping
        // does.
        Entry e = s.entries().get(m.defaultId());
        return e == null ? null : e.preset();
    }

    @Nullable
    private static SelectionRules.MappingView mappingView(State s, BuffTier tier, @Nullable ResourceLocation instrumentId) {
        if (instrumentId == null) return null;
        // MOBILE reads the mobile map, and every other tier reads the stationary map.
        com.telvovel.effectiveinstruments.network.packet.SyncAuraCatalogS2CPacket.MappingView m =
                (tier == com.telvovel.effectiveinstruments.aura.BuffTier.MOBILE ? s.mobile() : s.stationary())
                        .get(instrumentId);
        return m == null ? null : new SelectionRules.MappingView(m.defaultAuraId(), m.allowed());
    }
}
