/*
 * Exercises ActivationWindow's note history: recording note times, counting those inside a window,
 * and opening the gate once enough recent notes exist.
 */
package com.telvovel.effectiveinstruments.aura;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ActivationWindowTest {

    @Test
    void opensAtThresholdAndClosesAfterTheNoteWindow() {
        ActivationWindow w = new ActivationWindow();
        assertFalse(w.isActive(0, 40, 40, 0), "no note recorded keeps the gate closed");
        w.record(100, 40);
        w.record(110, 40);
        // At 110 only the notes at 100 and 110 exist, one short of the threshold of 3; the note at
        // 120 opens the gate.
        assertFalse(w.isActive(110, 40, 40, 3));
        w.record(120, 40);
        assertTrue(w.isActive(120, 40, 40, 3));
        assertTrue(w.isActive(140, 40, 40, 3));
        // At 141 a 40-tick window reaches back only to 101, so the count drops to 2, below the
        // threshold of 3.
        assertFalse(w.isActive(141, 40, 40, 3), "the note at 100 left the threshold window");
        assertEquals(2, w.notesInWindow(141, 40));
        // The boundary is inclusive: 160 − 120 = 40 still counts the note at 120, while at 161
        // nothing is left.
        assertTrue(w.isActive(160, 40, 40, 1), "a note exactly noteWindow ago still rings");
        assertFalse(w.isActive(161, 40, 40, 1), "idle past the note window closes the gate");
    }

    @Test
    void clockGoingBackwardsDropsEarlierNotes() {
        ActivationWindow w = new ActivationWindow();
        w.record(500, 100);
        w.record(510, 100);
        // A time earlier than the last note discards the history, leaving only the note at 50.
        w.record(50, 100);
        assertEquals(1, w.notesInWindow(50, 100));
        assertEquals(50, w.lastNote());
    }
}
