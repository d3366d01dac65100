package com.telvovel.effectiveinstruments.aura;

import com.telvovel.effectiveinstruments.util.GameClock;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Tracks recent note timestamps for threshold-based activation gating.
 *
 * <p>The model is a sliding window over recent note ticks:
 *
 * <ul>
 *   <li>A recorded note is kept while it lies within the last
 *       {@code thresholdWindow} ticks.
 *   <li>The gate closes once more than {@code noteWindow} ticks have passed
 *       since the last note.
 * </ul>
 *
 * <p>All operations take {@code now} (a game tick) as an argument.
 */
public final class ActivationWindow {

    private final Deque<Long> recent = new ArrayDeque<>();
    private long lastNote = Long.MIN_VALUE;

    /** Cap on tracked timestamps to bound memory. */
    static final int MAX_TRACKED = 256;

    /**
     * Record a note at {@code now}. Drops timestamps older than
     * {@code thresholdWindow} ticks and caps the list at
     * {@link #MAX_TRACKED}. If time went backwards, earlier timestamps are
     * discarded.
     */
    public void record(long now, int thresholdWindow) {
        // The prune below only removes from the front and assumes ascending ticks, so a clock that
        // went backwards would strand newer entries behind older ones. Equal ticks are kept.
        if (lastNote != Long.MIN_VALUE && now < lastNote) {
            recent.clear();
        }
        recent.addLast(now);
        lastNote = now;
        prune(now, thresholdWindow);
        // The cap drops the oldest entries after pruning, so the newest MAX_TRACKED notes remain.
        while (recent.size() > MAX_TRACKED) {
            recent.removeFirst();
        }
    }

    /**
     * Whether the gate is currently open for this window.
     *
     * <ul>
     *   <li>Idle reset: when {@code now - lastNote > noteWindow} the gate closes.
     *   <li>Threshold: {@link #notesInWindow} must be {@code >= thresholdMin}
     *       after pruning.
     * </ul>
     */
    public boolean isActive(long now, int noteWindow, int thresholdWindow, int thresholdMin) {
        // With no note recorded, the gate stays closed even when thresholdMin is zero or less.
        if (lastNote == Long.MIN_VALUE) {
            return false;
        }
        // "more than" semantics: a note exactly noteWindow ticks ago is still
        // treated as ringing, so use noteWindow + 1 as the reset threshold.
        if (GameClock.elapsed(now, lastNote, noteWindow + 1L)) {
            return false;
        }
        prune(now, thresholdWindow);
        // A thresholdMin of zero or less opens the gate whenever the idle check passes.
        return recent.size() >= thresholdMin;
    }

    /**
     * Number of notes within the last {@code thresholdWindow} ticks.
     * Prunes old timestamps as a side effect.
     */
    public int notesInWindow(long now, int thresholdWindow) {
        prune(now, thresholdWindow);
        return recent.size();
    }

    /** Game tick of the most recent note, or {@link Long#MIN_VALUE} if none. */
    public long lastNote() {
        return lastNote;
    }

    /** Reset all state. */
    public void reset() {
        recent.clear();
        lastNote = Long.MIN_VALUE;
    }

    private void prune(long now, int thresholdWindow) {
        // The lower bound is inclusive. For example, with now 200 and thresholdWindow 40, notes at
        // ticks 160 to 200 are kept.
        long start = now - thresholdWindow;
        // Entries later than now are dropped too, so a query with an earlier now than the last
        // record never counts future notes.
        while (!recent.isEmpty() && (recent.peekFirst() < start || recent.peekFirst() > now)) {
            recent.removeFirst();
        }
    }
}
