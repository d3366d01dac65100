/*
 * Drives SpellSessionMachine tick by tick with explicit game times and Inputs, checking the
 * Decision each tick returns and the State it leaves behind. The tests cover warm-up then commit,
 * cooldown until readyAt, a retry after a refused cast, leaving the playing states on block,
 * silence or stop, and a fault restarting from IDLE. After a COMMIT the cast result goes back
 * through onResult, so the tests pair those two calls.
 */
package com.telvovel.effectiveinstruments.spell;

import com.telvovel.effectiveinstruments.spell.SpellSessionMachine.Decision;
import com.telvovel.effectiveinstruments.spell.SpellSessionMachine.Inputs;
import com.telvovel.effectiveinstruments.spell.SpellSessionMachine.State;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SpellSessionMachineTest {

    private static Inputs active(int warmup, long readyAt) {
        // A playing tick with no block reason, no silence and the last flag true; only warmup and
        // readyAt vary.
        return new Inputs(true, warmup, readyAt, null, false, true);
    }

    @Test
    void warmsUpCommitsCoolsDownAndCommitsAgainOnReadyAt() {
        SpellSessionMachine m = new SpellSessionMachine();
        assertEquals(Decision.NONE, m.tick(100, active(40, 0)));
        assertEquals(State.WARMING, m.state());
        assertEquals(Decision.NONE, m.tick(139, active(40, 0)));
        // The commit comes 40 ticks after the first tick at 100: 139 is one tick short and 140
        // commits.
        assertEquals(Decision.COMMIT, m.tick(140, active(40, 0)));
        assertEquals(State.CASTING_COMMIT, m.state());
        m.onResult(140, CastResult.cast(2));
        assertEquals(State.COOLDOWN, m.state());
        assertEquals(Decision.NONE, m.tick(150, active(40, 200)));
        // Cooldown ends exactly at readyAt 200.
        assertEquals(Decision.COMMIT, m.tick(200, active(40, 200)));
    }

    @Test
    void refusalWaitsForTheRetryAndMissingBudgetRetriesNextTick() {
        SpellSessionMachine m = new SpellSessionMachine();
        assertEquals(Decision.COMMIT, m.tick(300, active(0, 0)));
        // A NO_TARGET refusal returns to READY, and the retry waits 20 ticks, until 320.
        m.onResult(300, new CastResult(CastOutcome.NO_TARGET, "k", 0, 0, null));
        assertEquals(State.READY, m.state());
        assertEquals(Decision.NONE, m.tick(319, active(0, 0)));
        // At 320 the retry is due, but the last input is false, so nothing commits; the next tick,
        // 321, commits.
        assertEquals(Decision.NONE, m.tick(320, new Inputs(true, 0, 0, null, false, false)));
        assertEquals(Decision.COMMIT, m.tick(321, active(0, 0)));
    }

    @Test
    void blockSuspensionAndSilenceLeaveThePlayingStates() {
        SpellSessionMachine m = new SpellSessionMachine();
        m.tick(0, active(10, 0));
        // A block reason moves the machine to UNAVAILABLE and keeps the reason.
        assertEquals(Decision.NONE, m.tick(1, new Inputs(true, 10, 0, "blocked.reason", false, true)));
        assertEquals(State.UNAVAILABLE, m.state());
        assertEquals("blocked.reason", m.blockedReason());
        assertEquals(Decision.NONE, m.tick(2, active(10, 0)));
        assertEquals(State.WARMING, m.state(), "an unblocked tick warms up again from IDLE");
        // Silenced input reports SILENCED once; the next silenced tick returns NONE.
        assertEquals(Decision.SILENCED, m.tick(3, new Inputs(true, 10, 0, null, true, true)));
        assertEquals(Decision.NONE, m.tick(4, new Inputs(true, 10, 0, null, true, true)));
        m.tick(5, active(10, 0));
        // Stopping play with the first input false also reports SILENCED and ends in IDLE.
        assertEquals(Decision.SILENCED, m.tick(6, new Inputs(false, 10, 0, null, false, true)));
        assertEquals(State.IDLE, m.state());
    }

    @Test
    void faultCountsAsACommitAndRestartsFromIdle() {
        SpellSessionMachine m = new SpellSessionMachine();
        m.tick(7, active(0, 0));
        // FAULT records commit tick 7 and goes to IDLE, not COOLDOWN.
        m.onResult(7, CastResult.of(CastOutcome.FAULT));
        assertEquals(State.IDLE, m.state());
        assertEquals(7, m.lastCommitTick());
        assertTrue(m.onActivity(8));
        assertFalse(m.onActivity(8), "activity counts once per tick");
    }
}
