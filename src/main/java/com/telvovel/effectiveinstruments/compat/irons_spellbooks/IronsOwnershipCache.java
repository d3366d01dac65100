package com.telvovel.effectiveinstruments.compat.irons_spellbooks;

import io.redspace.ironsspellbooks.api.events.SetSummonOwnerEvent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/**
 * Remembers the last known owner of each summon, filled from {@link SetSummonOwnerEvent} and evicted on
 * {@link EntityLeaveLevelEvent}. LRU-capped so it can never grow without bound.
 */
final class IronsOwnershipCache {

    static final int MAX_ENTRIES = 4096;

    record Owner(UUID ownerId, long version) {
    }

    /**
     * The counter is only touched inside synchronized methods, so versions are strictly
     * increasing.
     */
    private static long versionCounter = 0L;

    /** Access-ordered LRU cache: the eldest entry is dropped once the cap is exceeded. */
    private static final Map<UUID, Owner> CACHE =
            new LinkedHashMap<UUID, Owner>(256, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<UUID, Owner> eldest) {
                    // The map is access-ordered, so get() in remember and lastKnown also refreshes
                    // recency. The least recently used entry is dropped once a put pushes the size
                    // past 4096.
                    return size() > MAX_ENTRIES;
                }
            };

    /** Record {@code summonId → ownerId}. */
    static synchronized void remember(UUID summonId, UUID ownerId) {
        Owner prev = CACHE.get(summonId);
        if (prev != null && prev.ownerId().equals(ownerId)) {
            // The version changes only when the owner changes.
            return; // unchanged — keep version
        }
        CACHE.put(summonId, new Owner(ownerId, ++versionCounter));
    }

    /** Most recent known owner for this summon, or null on a miss. */
    static synchronized @Nullable UUID lastKnown(UUID summonId) {
        Owner o = CACHE.get(summonId);
        return o == null ? null : o.ownerId();
    }

    /** Evict a summon. */
    static synchronized void forget(UUID summonId) {
        CACHE.remove(summonId);
    }

    static synchronized int size() {
        return CACHE.size();
    }

    // ------------------------------------------------------------------ events

    /** Cache a summon → owner binding when both are present. */
    static void onSetSummonOwner(SetSummonOwnerEvent event) {
        var summon = event.getSummon();
        var owner = event.getOwner();
        if (summon == null || owner == null) {
            return;
        }
        remember(summon.m_20148_(), owner.m_20148_());
    }

    /** Evict a leaving entity that Iron's treats as a magic summon. */
    static void onEntityLeave(EntityLeaveLevelEvent event) {
        var e = event.getEntity();
        // Entities leaving without a removal reason, or whose reason fails this check, stay
        // cached.
        if (e.m_146911_() == null || !e.m_146911_().m_146965_()) {
            return;
        }
        if (!IronsSpellbooksReflection.isMagicSummonEntity(e)) {
            return;
        }
        forget(e.m_20148_());
    }

    private IronsOwnershipCache() {
    }
}
