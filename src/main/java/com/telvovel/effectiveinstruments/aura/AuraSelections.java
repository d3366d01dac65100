package com.telvovel.effectiveinstruments.aura;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Single overworld SavedData store for every mobile picker choice:
 * (performer, tier, instrument identity) → what that instrument plays. The
 * identity is the held item, not a slot, so a choice follows the instrument.
 *
 * <p>Storage is flat: one row per (performer, tier, instrument) with a
 * non-default choice. Rows set back to the default are erased, and the store is
 * marked dirty only when something actually changes.</p>
 */
public final class AuraSelections extends SavedData {

    /**
     * Key under which the overworld data storage finds this store; renaming it leaves rows saved
     * under the old name unread.
     */
    static final String DATA_NAME = "effectiveinstruments_mobile_selections";

    /**
     * Written on save but not consulted by load, which tells formats apart by which lists are
     * present.
     */
    private static final int VERSION = 2;

    /** What a performer's held instrument is configured to automate. */
    public record Choice(SelectionMode mode, @Nullable String auraId) {
        /**
         * Never stored as a row: set erases instead and load skips it, so a missing row and
         * DEFAULT read the same.
         */
        public static final Choice DEFAULT = new Choice(SelectionMode.DEFAULT, null);
        public static final Choice OFF = new Choice(SelectionMode.OFF, null);
        public static Choice explicit(String auraId) {
            return new Choice(SelectionMode.EXPLICIT, auraId);
        }
    }

    /** Tier and instrument identity a stored choice belongs to. */
    private record Key(BuffTier tier, ResourceLocation instrument) {}

    /**
     * Per-performer maps are LinkedHashMaps, so describe and save list rows in the order they were
     * first set.
     */
    private final Map<UUID, Map<Key, Choice>> choices = new HashMap<>();

    // ==================== Access ====================

    /** The configured choice, or {@link Choice#DEFAULT} when none was ever made. */
    public Choice get(UUID performer, BuffTier tier, @Nullable ResourceLocation instrument) {
        // No instrument, for example nothing held, always yields the default rather than a lookup.
        if (instrument == null) return Choice.DEFAULT;
        Map<Key, Choice> m = choices.get(performer);
        if (m == null) return Choice.DEFAULT;
        Choice c = m.get(new Key(tier, instrument));
        return c == null ? Choice.DEFAULT : c;
    }

    /**
     * Store a choice. {@link SelectionMode#DEFAULT} erases the row instead of
     * storing it.
     */
    public void set(UUID performer, BuffTier tier, ResourceLocation instrument, Choice choice) {
        Key key = new Key(tier, instrument);
        if (choice.mode() == SelectionMode.DEFAULT) {
            Map<Key, Choice> m = choices.get(performer);
            // m_77762_ runs only when a row was really removed; erasing an absent row changes
            // nothing.
            if (m != null && m.remove(key) != null) {
                // Dropping the emptied performer map keeps forget and describe from seeing
                // performers with no rows.
                if (m.isEmpty()) choices.remove(performer);
                m_77762_();
            }
            return;
        }
        // An explicit choice needs an aura id; null or "" is rejected before anything is stored.
        if (choice.mode() == SelectionMode.EXPLICIT
                && (choice.auraId() == null || choice.auraId().isEmpty())) {
            throw new IllegalArgumentException("explicit choice without aura id");
        }
        Choice previous = choices.computeIfAbsent(performer, id -> new LinkedHashMap<>()).put(key, choice);
        // Choice is a record, so re-setting an equal mode and aura leaves the store untouched.
        if (!choice.equals(previous)) m_77762_();
    }

    /** Read-only copy of one performer's persisted rows, keyed by "tier instrument". */
    public Map<String, Choice> describe(UUID performer) {
        Map<String, Choice> out = new LinkedHashMap<>();
        Map<Key, Choice> m = choices.get(performer);
        if (m != null) {
            for (Map.Entry<Key, Choice> e : m.entrySet()) {
                // Locale.ROOT keeps MOBILE as "mobile" under any default locale; a key reads like
                // "mobile ns:path".
                out.put(e.getKey().tier().name().toLowerCase(java.util.Locale.ROOT) + " "
                        + e.getKey().instrument(), e.getValue());
            }
        }
        return out;
    }

    /** The instruments a performer has a stored choice for in {@code tier}, in the order first set. */
    public List<ResourceLocation> instruments(UUID performer, BuffTier tier) {
        return choices.getOrDefault(performer, Map.of()).keySet().stream()
                .filter(k -> k.tier() == tier).map(Key::instrument).toList();
    }

    /** Drop all of a performer's choices. */
    public void forget(UUID performer) {
        if (choices.remove(performer) != null) m_77762_();
    }

    // ==================== NBT ====================

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        root.m_128405_("version", VERSION);
        ListTag all = new ListTag();
        // Legacy format: explicit mobile choices grouped per player, still written
        // alongside the current list.
        ListTag legacyPlayers = new ListTag();
        for (Map.Entry<UUID, Map<Key, Choice>> e : choices.entrySet()) {
            ListTag legacyEntries = new ListTag();
            for (Map.Entry<Key, Choice> c : e.getValue().entrySet()) {
                CompoundTag t = new CompoundTag();
                t.m_128362_("performer", e.getKey());
                // Any tier but MOBILE is written as "stationary", the same split load uses when
                // reading it back.
                t.m_128359_("tier", c.getKey().tier() == BuffTier.MOBILE ? "mobile" : "stationary");
                t.m_128359_("instrument", c.getKey().instrument().toString());
                t.m_128359_("mode", c.getValue().mode().serializedName());
                if (c.getValue().auraId() != null) t.m_128359_("aura", c.getValue().auraId());
                all.add(t);
                // Only explicit mobile rows fit the legacy shape; OFF rows and stationary rows
                // appear only in "selections".
                if (c.getKey().tier() == BuffTier.MOBILE && c.getValue().mode() == SelectionMode.EXPLICIT) {
                    CompoundTag legacy = new CompoundTag();
                    legacy.m_128359_("instrument", c.getKey().instrument().toString());
                    legacy.m_128359_("aura", c.getValue().auraId());
                    legacyEntries.add(legacy);
                }
            }
            // Performers with no explicit mobile rows get no legacy entry at all.
            if (!legacyEntries.isEmpty()) {
                CompoundTag p = new CompoundTag();
                p.m_128362_("player", e.getKey());
                p.m_128365_("entries", legacyEntries);
                legacyPlayers.add(p);
            }
        }
        root.m_128365_("selections", all);
        root.m_128365_("players", legacyPlayers);
        return root;
    }

    public static AuraSelections load(CompoundTag tag) {
        AuraSelections out = new AuraSelections();
        // 9 = list tag, 10 = compound tag, 8 = string tag
        if (tag.m_128425_("selections", 9)) {
            ListTag all = tag.m_128437_("selections", 10);
            for (int i = 0; i < all.size(); i++) {
                CompoundTag t = all.m_128728_(i);
                // Rows without a performer id or with an unusable instrument are dropped rather
                // than failing the load.
                if (!t.m_128403_("performer")) continue;
                String inst = t.m_128461_("instrument");
                if (!ResourceLocation.m_135830_(inst) || inst.isEmpty()) continue;
                BuffTier tier = "mobile".equals(t.m_128461_("tier"))
                        ? BuffTier.MOBILE : BuffTier.STATIONARY;
                SelectionMode mode = SelectionMode.fromSerialized(t.m_128461_("mode"));
                String aura = t.m_128425_("aura", 8) ? t.m_128461_("aura") : null;
                // Same rule set enforces: an explicit row with a missing or empty aura is dropped.
                if (mode == SelectionMode.EXPLICIT && (aura == null || aura.isEmpty())) continue;
                // DEFAULT is never stored; a missing row already means default.
                if (mode == SelectionMode.DEFAULT) continue;
                out.choices.computeIfAbsent(t.m_128342_("performer"), id -> new LinkedHashMap<>())
                        .put(new Key(tier, new ResourceLocation(inst)),
                                new Choice(mode, mode == SelectionMode.EXPLICIT ? aura : null));
            }
            return out;
        }
        if (!tag.m_128425_("players", 9)) return out;
        ListTag players = tag.m_128437_("players", 10);
        for (int i = 0; i < players.size(); i++) {
            CompoundTag playerTag = players.m_128728_(i);
            if (!playerTag.m_128403_("player")) continue;
            UUID id = playerTag.m_128342_("player");
            ListTag entries = playerTag.m_128437_("entries", 10);
            for (int j = 0; j < entries.size(); j++) {
                CompoundTag entry = entries.m_128728_(j);
                String instrument = entry.m_128461_("instrument");
                String aura = entry.m_128461_("aura");
                // Legacy entries hold only explicit mobile choices, so each becomes a MOBILE
                // explicit row.
                if (instrument.isEmpty() || aura.isEmpty() || !ResourceLocation.m_135830_(instrument)) continue;
                out.choices.computeIfAbsent(id, k -> new LinkedHashMap<>())
                        .put(new Key(BuffTier.MOBILE, new ResourceLocation(instrument)), Choice.explicit(aura));
            }
        }
        return out;
    }

    // ==================== Lookup (overworld-anchored) ====================

    /**
     * The single store for the server, kept on the overworld. Without a server or
     * overworld a fresh, unsaved store is returned.
     */
    public static AuraSelections get(@Nullable MinecraftServer server) {
        // Anchored to the overworld so every dimension shares one store.
        net.minecraft.server.level.ServerLevel overworld =
                server == null ? null : server.m_129880_(net.minecraft.world.level.Level.f_46428_);
        // Each such call returns a new empty store, so anything set on it is lost after the call.
        if (overworld == null) return new AuraSelections();
        return overworld.m_8895_().m_164861_(
                AuraSelections::load, AuraSelections::new, DATA_NAME);
    }
}
