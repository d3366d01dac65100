/*
 * Persists cooldown deadlines as overworld saved data, wrapping one CooldownBook that holds
 * ready-at ticks per performer and per performer-and-spell. get() loads or creates the shared
 * instance; commit and prune change the book and mark the data dirty, so the save writer m_7176_
 * then serializes both maps into two compound lists. load reads those lists back under one shared
 * entry cap.
 */
package com.telvovel.effectiveinstruments.spell;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent storage for the {@link CooldownBook}, kept in the overworld's
 * saved data. Mutations mark dirty at commit time, never per tick.
 */
public final class SpellCooldownLedger extends SavedData {

    public static final String DATA_NAME = "effectiveinstruments_spell_cooldowns";

    /**
     * Hard load cap across both maps so a tampered save cannot exhaust
     * memory while loading.
     */
    static final int MAX_ENTRIES = 16_384;

    private final CooldownBook book = new CooldownBook();

    public static SpellCooldownLedger get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        // Looks up the saved data by DATA_NAME, calling load when a save exists and the
        // no-argument constructor when none does, so every caller on the server shares one ledger.
        return overworld.m_8895_().m_164861_(
                SpellCooldownLedger::load, SpellCooldownLedger::new, DATA_NAME);
    }

    /** Deadline clock: overworld game time, never wall time. */
    public static long clock(MinecraftServer server) {
        return server.m_129783_().m_46467_();
    }

    public CooldownBook book() {
        return book;
    }

    /** Mutating commit + dirty mark. */
    public void commit(
            UUID performer,
            String spell,
            long now,
            int minInterval,
            int spellCooldown) {
        book.commit(performer, spell, now,
                minInterval, spellCooldown);
        // Without the dirty mark the save cycle would skip this data and the new deadline would
        // not be written.
        m_77762_();
    }

    /** Marks dirty only when the book reports that something was pruned. */
    public void prune(long now) {
        if (book.prune(now)) {
            m_77762_();
        }
    }

    private static SpellCooldownLedger load(CompoundTag tag) {
        SpellCooldownLedger ledger = new SpellCooldownLedger();
        int read = 0;
        // 10 = compound tag type
        ListTag performers = tag.m_128437_("performers", 10);
        // read is shared by both loops, so once performer entries reach MAX_ENTRIES the spells
        // list is not read at all; entries without a UUID id are skipped and do not count.
        for (int i = 0; i < performers.size() && read < MAX_ENTRIES; i++) {
            CompoundTag e = performers.m_128728_(i);
            if (e.m_128403_("id")) {
                ledger.book.performerEntries().put(e.m_128342_("id"), e.m_128454_("readyAt"));
                read++;
            }
        }
        ListTag spells = tag.m_128437_("spells", 10);
        for (int i = 0; i < spells.size() && read < MAX_ENTRIES; i++) {
            CompoundTag e = spells.m_128728_(i);
            if (!e.m_128403_("id")) {
                continue;
            }
            String spell = e.m_128461_("spell");
            // Empty spell names and names longer than 128 characters are dropped before they reach
            // the book.
            if (spell.isEmpty() || spell.length() > 128) {
                continue;
            }
            ledger.book.spellEntries()
                    .computeIfAbsent(e.m_128342_("id"), k -> new HashMap<>())
                    .put(spell, e.m_128454_("readyAt"));
            read++;
        }
        return ledger;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag performers = new ListTag();
        for (Map.Entry<UUID, Long> e : book.performerEntries().entrySet()) {
            CompoundTag c = new CompoundTag();
            c.m_128362_("id", e.getKey());
            c.m_128356_("readyAt", e.getValue());
            performers.add(c);
        }
        ListTag spells = new ListTag();
        // Flattens the nested map into one tag per performer-and-spell pair, so a performer with
        // three spells writes three entries, which load regroups with computeIfAbsent.
        for (Map.Entry<UUID, Map<String, Long>> e : book.spellEntries().entrySet()) {
            for (Map.Entry<String, Long> s : e.getValue().entrySet()) {
                CompoundTag c = new CompoundTag();
                c.m_128362_("id", e.getKey());
                c.m_128359_("spell", s.getKey());
                c.m_128356_("readyAt", s.getValue());
                spells.add(c);
            }
        }
        tag.m_128365_("performers", performers);
        tag.m_128365_("spells", spells);
        return tag;
    }
}
