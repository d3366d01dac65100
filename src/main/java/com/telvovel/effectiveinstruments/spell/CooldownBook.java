package com.telvovel.effectiveinstruments.spell;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Per-performer cooldowns: a performer-wide ready tick and a ready tick for
 * each spell.
 */
public final class CooldownBook {

    /** Grace past readiness before an entry is pruned. */
    static final long PRUNE_GRACE_TICKS = 200L;

    /** When the performer may next perform anything. */
    private final Map<UUID, Long> performerReadyAt = new HashMap<>();
    /** When the performer may next perform each spell again. */
    private final Map<UUID, Map<String, Long>> spellReadyAt = new HashMap<>();

    public long performerReadyAt(UUID performer) {
        // Long.MIN_VALUE means there is no entry. It is ready at any tick and loses every max
        // comparison.
        return performerReadyAt.getOrDefault(performer, Long.MIN_VALUE);
    }

    public long spellReadyAt(UUID performer, String spellId) {
        Map<String, Long> spells = spellReadyAt.get(performer);
        return spells == null ? Long.MIN_VALUE : spells.getOrDefault(spellId, Long.MIN_VALUE);
    }

    /** When the spell may be performed — the later of performer-wide and per-spell. */
    public long readyAt(UUID performer, String spellId) {
        return Math.max(performerReadyAt(performer), spellReadyAt(performer, spellId));
    }

    /** A committed cast: performer-wide interval plus the spell's own cooldown. */
    public void commit(UUID performer, String spellId, long now, int minIntervalTicks, int spellCooldownTicks) {
        // A negative interval counts as zero, so the performer is ready again at now.
        long nextAny = now + Math.max(0, minIntervalTicks);
        // Merging with max never shortens a pending cooldown. A commit with a 20-tick interval
        // cannot cut short an earlier 100-tick one.
        performerReadyAt.merge(performer, nextAny, Math::max);
        // A spell cooldown of zero or less leaves no per-spell entry at all.
        if (spellCooldownTicks > 0) {
            spellReadyAt.computeIfAbsent(performer, key -> new HashMap<>())
                    .merge(spellId, now + spellCooldownTicks, Math::max);
        }
    }

    /**
     * Prune entries that expired at least the grace period ago. Returns true
     * when anything was removed.
     */
    public boolean prune(long now) {
        // The comparison is strict. An entry ready at tick 1000 is kept through tick 1200 and
        // removed from tick 1201.
        boolean changed = performerReadyAt.values().removeIf(readyTick -> readyTick + PRUNE_GRACE_TICKS < now);
        Iterator<Map.Entry<UUID, Map<String, Long>>> it = spellReadyAt.entrySet().iterator();
        while (it.hasNext()) {
            Map<String, Long> spells = it.next().getValue();
            if (spells.values().removeIf(readyTick -> readyTick + PRUNE_GRACE_TICKS < now)) {
                changed = true;
            }
            // Empty inner maps are dropped so that size and lookups treat the performer as having
            // no spell cooldowns.
            if (spells.isEmpty()) {
                it.remove();
                changed = true;
            }
        }
        return changed;
    }

    /** Remaining ticks for a spell, zero when ready. */
    public long remaining(UUID performer, String spellId, long now) {
        long at = readyAt(performer, spellId);
        // The MIN_VALUE test comes before the subtraction because MIN_VALUE minus now would
        // overflow to a huge positive value.
        return at == Long.MIN_VALUE ? 0L : Math.max(0L, at - now);
    }

    public int size() {
        // Counts performer-wide entries plus every per-spell entry. One performer with two spell
        // cooldowns gives 3.
        return performerReadyAt.size() + spellReadyAt.values().stream().mapToInt(Map::size).sum();
    }

    /** The live performer-wide map. */
    Map<UUID, Long> performerEntries() {
        // This is the live map, not a copy, so changes made through it change the book.
        return performerReadyAt;
    }

    Map<UUID, Map<String, Long>> spellEntries() {
        return spellReadyAt;
    }

    void clear() {
        performerReadyAt.clear();
        spellReadyAt.clear();
    }
}
