package com.telvovel.effectiveinstruments.performer.ai;

import com.telvovel.effectiveinstruments.config.EIServerConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Multi-bard admission queue: caps how many NPC bards may be performing at once. The cap
 * is tiered on chunk, owner, and server-wide; a bard that is not admitted waits in the
 * queue. Waiting bards are served oldest-first.
 *
 * <p>The pure {@link Book} holds the mechanics; the statics are the server-wide singleton.
 */
public final class PerformanceAdmission {

    /** Where a bard's performance is heard from. */
    public record Slot(String dimension, long chunk, @Nullable UUID owner) {}

    /** Per-tier caps for one admission decision. */
    public record Caps(int perChunk, int perOwner, int perServer) {
        /**
         * Caps are read on every call, so config changes apply to the next decision; admitted
         * bards that keep their slot are not evicted when caps drop.
         */
        static Caps fromConfig() {
            return new Caps(
                EIServerConfig.safe(EIServerConfig.NPCS_MAX_PERFORMERS_PER_CHUNK, 4),
                EIServerConfig.safe(EIServerConfig.NPCS_MAX_PERFORMERS_PER_OWNER, 8),
                EIServerConfig.safe(EIServerConfig.NPCS_MAX_PERFORMERS_PER_SERVER, 256));
        }
    }

    /** Pure admission state machine. */
    public static final class Book {

        private record Waiter(Slot slot, long since, long lastSeen) {}

        private final Map<UUID, Slot> admitted = new HashMap<>();
        private final Map<UUID, Waiter> waiting = new HashMap<>();

        /** Waiters not seen for longer than this many ticks are dropped from the queue. */
        static final long WAIT_FRESH_TICKS = 200L;

        /**
         * A bard asks for a spot. Admission happens when the slot fits every tier with
         * other fresh waiters counted ahead of it (oldest first); otherwise the bard
         * joins the queue (its place kept — the wait timestamp only resets after being
         * stale). Already-admitted bards simply re-validate their slot.
         */
        public boolean tryAdmit(UUID id, Slot slot, Caps caps, long now) {
            // tryAdmit and refresh call each other only when the other's precondition fails, so
            // they cannot loop.
            if (admitted.containsKey(id)) {
                return refresh(id, slot, caps, now);
            }
            // Pruning first means a bard that went stale rejoins the queue with a new since and
            // loses its place.
            pruneWaiters(now);
            if (hasRoom(id, slot, caps, now)) {
                admitted.put(id, slot);
                waiting.remove(id);
                return true;
            }
            var w = waiting.get(id);
            // Keeping the earlier since preserves queue position, while refreshing lastSeen keeps
            // a waiter that keeps asking from being pruned.
            waiting.put(id, new Waiter(slot, w == null ? now : w.since(), now));
            return false;
        }

        /**
         * An admitted bard re-checks its slot. Keeping the same slot needs no room — it
         * already holds one. A changed slot re-applies the chunk and owner tiers (excluding
         * itself); losing room drops the admission.
         */
        public boolean refresh(UUID id, Slot slot, Caps caps, long now) {
            var current = admitted.get(id);
            if (current == null) {
                return tryAdmit(id, slot, caps, now);
            }
            if (current.equals(slot)) {
                return true;
            }
            // The bard is removed first so the counts below exclude it. On failure it stays out,
            // neither admitted nor queued, and its next call goes through tryAdmit.
            admitted.remove(id);
            // The server tier is not rechecked, since the bard already held one server spot before
            // its slot changed.
            if (countChunk(slot, null) < caps.perChunk()
                && countOwner(slot.owner(), null) < caps.perOwner()) {
                admitted.put(id, slot);
                return true;
            }
            return false;
        }

        public void release(UUID id) {
            admitted.remove(id);
            waiting.remove(id);
        }

        public boolean isAdmitted(UUID id) {
            return admitted.containsKey(id);
        }

        public int admittedCount() {
            return admitted.size();
        }

        public void clear() {
            admitted.clear();
            waiting.clear();
        }

        private boolean hasRoom(UUID id, Slot slot, Caps caps, long now) {
            int chunk = countChunk(slot, null);
            int owner = countOwner(slot.owner(), null);
            int server = admitted.size();
            if (chunk >= caps.perChunk() || owner >= caps.perOwner() || server >= caps.perServer()) {
                return false;
            }
            // Waiters that queued earlier (ties broken by UUID) take the free slots first.
            long mySince = waiting.containsKey(id) ? waiting.get(id).since() : now;
            int aheadChunk = 0, aheadOwner = 0, aheadServer = 0;
            for (var e : waiting.entrySet()) {
                if (e.getKey().equals(id)) {
                    continue;
                }
                var w = e.getValue();
                // Another waiter is ahead when it has an earlier since, or the same since and a
                // lower UUID.
                if (w.since() > mySince || (w.since() == mySince && e.getKey().compareTo(id) > 0)) {
                    continue;
                }
                aheadServer++;
                if (sameChunk(w.slot(), slot)) aheadChunk++;
                // Ownerless slots skip the owner tier, matching countOwner.
                if (slot.owner() != null && Objects.equals(w.slot().owner(), slot.owner())) aheadOwner++;
            }
            // Example: with perChunk 4, two bards admitted in this chunk and two earlier waiters
            // there give 2 + 2 = 4, which is not below 4, so this bard waits.
            return chunk + aheadChunk < caps.perChunk()
                && owner + aheadOwner < caps.perOwner()
                && server + aheadServer < caps.perServer();
        }

        private void pruneWaiters(long now) {
            Iterator<Map.Entry<UUID, Waiter>> it = waiting.entrySet().iterator();
            while (it.hasNext()) {
                var w = it.next().getValue();
                // This also drops waiters whose lastSeen lies in the future, which happens when
                // the game clock moves backwards.
                if (now - w.lastSeen() > WAIT_FRESH_TICKS || now < w.lastSeen()) {
                    it.remove();
                }
            }
        }

        private int countChunk(Slot slot, @Nullable UUID except) {
            int n = 0;
            for (var e : admitted.entrySet()) {
                if (e.getKey().equals(except) || !sameChunk(e.getValue(), slot)) continue;
                n++;
            }
            return n;
        }

        private int countOwner(@Nullable UUID owner, @Nullable UUID except) {
            if (owner == null) return 0;                       // bards without an owner have no owner tier
            int n = 0;
            for (var e : admitted.entrySet()) {
                if (e.getKey().equals(except) || !owner.equals(e.getValue().owner())) continue;
                n++;
            }
            return n;
        }

        private static boolean sameChunk(Slot a, Slot b) {
            // Equal chunk values in different dimensions count as different chunks.
            return a.chunk() == b.chunk() && a.dimension().equals(b.dimension());
        }
    }

    private static final Book BOOK = new Book();

    public static boolean tryAdmit(UUID id, Slot slot, long now) {
        return BOOK.tryAdmit(id, slot, Caps.fromConfig(), now);
    }

    public static boolean refresh(UUID id, Slot slot, long now) {
        return BOOK.refresh(id, slot, Caps.fromConfig(), now);
    }

    public static void release(UUID id) {
        BOOK.release(id);
    }

    public static boolean isAdmitted(UUID id) {
        return BOOK.isAdmitted(id);
    }

    public static int admittedCount() {
        return BOOK.admittedCount();
    }

    /** Drop all admissions and waiters. */
    public static void clear() {
        BOOK.clear();
    }

    private PerformanceAdmission() {}
}
