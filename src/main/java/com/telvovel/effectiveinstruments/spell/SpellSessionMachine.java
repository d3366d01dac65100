package com.telvovel.effectiveinstruments.spell;

import javax.annotation.Nullable;

/**
 * Per-instrument spell session state machine: activity, warmup, cooldown,
 * blocked and suspended transitions all flow here.
 *
 * <p>States: IDLE → WARMING (first active tick opens the window) → READY
 * (window elapsed) → CASTING_COMMIT (a commit was granted) → COOLDOWN
 * (waiting for readiness) → back to READY, or SUSPENDED/UNAVAILABLE. Any
 * inactive tick returns to IDLE.</p>
 */
public final class SpellSessionMachine {

    public enum State { IDLE, WARMING, READY, CASTING_COMMIT, COOLDOWN, SUSPENDED, UNAVAILABLE }

    /** What one sweep decided for the owner to emit. */
    public enum Decision { NONE, COMMIT, SILENCED }

    public static final int DEFAULT_RETRY_TICKS = 20;

    public record Inputs(
            boolean active,
            int warmupTicks,
            long readyAt,
            @Nullable String blocked,
            boolean suspended,
            boolean budget) { // false = no granted action budget this tick
    }

    private State state = State.IDLE;
    /**
     * Long.MIN_VALUE means never, so the first onActivity at any tick counts.
     */
    private long lastActivityTick = Long.MIN_VALUE;
    private long warmupStartTick = Long.MIN_VALUE;
    private long nextRetryTick = Long.MIN_VALUE;
    private long lastCommitTick = Long.MIN_VALUE;
    private int activityUpdates = 0;
    private boolean warmedUp = false;
    @Nullable
    private CastOutcome lastOutcome;
    @Nullable
    private String lastReasonKey;
    @Nullable
    private String blockedReason;

    /** Activity input edge. Dedups per tick internally. */
    public boolean onActivity(long now) {
        // Repeated activity in the same tick counts once; any other tick, even an earlier one,
        // counts again.
        if (now == lastActivityTick) {
            return false;
        }
        lastActivityTick = now;
        activityUpdates++;
        return true;
    }

    /**
     * One sweep of advancement. Returns the decision the owner emits; the
     * machine itself emits nothing.
     */
    public Decision tick(long now, Inputs in) {
        // A block outranks suspension and inactivity. The warmup is lost, so once the block clears
        // the session passes through IDLE and warms up again.
        if (in.blocked() != null) {
            blockedReason = in.blocked();
            if (state != State.UNAVAILABLE) {
                state = State.UNAVAILABLE;
            }
            warmedUp = false;
            return Decision.NONE;
        }
        blockedReason = null;
        if (state == State.UNAVAILABLE) {
            state = State.IDLE;
        }
        if (in.suspended()) {
            boolean wasPlaying = state != State.IDLE && state != State.SUSPENDED;
            state = State.SUSPENDED;
            warmedUp = false;
            // SILENCED is returned only when suspension interrupts a playing state; further
            // suspended ticks return NONE.
            return wasPlaying ? Decision.SILENCED : Decision.NONE;
        }
        if (state == State.SUSPENDED) {
            state = State.IDLE;
        }
        if (!in.active()) {
            // UNAVAILABLE and SUSPENDED were already turned into IDLE above, so leaving them never
            // reports SILENCED.
            boolean wasPlaying = state != State.IDLE;
            state = State.IDLE;
            warmedUp = false;
            warmupStartTick = Long.MIN_VALUE;
            return wasPlaying ? Decision.SILENCED : Decision.NONE;
        }
        switch (state) {
            case IDLE:
                state = State.WARMING;
                warmupStartTick = now;
                // A zero or negative warmup skips WARMING, and the READY check below runs in this
                // same tick.
                if (in.warmupTicks() <= 0) {
                    warmedUp = true;
                    state = State.READY;
                }
                break;
            case WARMING:
                // With a warmup of 40 started at tick 100, READY is reached at tick 140.
                if (now - warmupStartTick >= in.warmupTicks()) {
                    warmedUp = true;
                    state = State.READY;
                }
                break;
            case COOLDOWN:
                // Falls through to the READY check in the same tick, so a commit can happen on the
                // readyAt tick itself.
                if (now >= in.readyAt()) {
                    state = State.READY;
                }
                break;
            default:
                break;
        }
        if (state == State.READY) {
            // A future readyAt sends even a freshly warmed session to COOLDOWN.
            if (now < in.readyAt()) {
                state = State.COOLDOWN;
                return Decision.NONE;
            }
            if (nextRetryTick != Long.MIN_VALUE && now < nextRetryTick) {
                return Decision.NONE;
            }
            // A missing budget keeps READY, so the next tick tries again without any retry wait.
            if (!in.budget()) {
                return Decision.NONE;
            }
            // Tick leaves CASTING_COMMIT alone; only onResult or the blocked, suspended or
            // inactive paths move it on.
            state = State.CASTING_COMMIT;
            return Decision.COMMIT;
        }
        return Decision.NONE;
    }

    /** Record the owner's result for one sweep and settle the retry rule. */
    public void onResult(long now, CastResult result) {
        lastOutcome = result.outcome();
        lastReasonKey = result.reasonKey();
        // A zero or negative retryAfterTicks falls back to 20 ticks.
        int retry = result.retryAfterTicks() > 0 ? result.retryAfterTicks() : DEFAULT_RETRY_TICKS;
        switch (result.outcome()) {
            case CAST:
                lastCommitTick = now;
                nextRetryTick = Long.MIN_VALUE;
                // A successful cast enters COOLDOWN; a later tick returns to
                // READY once readyAt has passed.
                state = State.COOLDOWN;
                break;
            case COOLDOWN:
                // The wait comes from readyAt instead, so the retry clock is cleared.
                nextRetryTick = Long.MIN_VALUE;
                state = State.COOLDOWN;
                break;
            case NO_TARGET:
            case INSUFFICIENT_MANA:
            case CANCELLED:
            case DENIED:
            case DEFERRED:
                // Stays READY but waits: with a retry of 20 at tick 300, the next commit can come
                // at tick 320.
                nextRetryTick = now + retry;
                state = State.READY;
                break;
            case UNAVAILABLE:
                nextRetryTick = now + retry;
                // The next unblocked tick drops this to IDLE and warmup restarts, while
                // nextRetryTick stays set and can still delay the first commit.
                state = State.UNAVAILABLE;
                break;
            case FAULT:
                // A faulted commit is still recorded as a commit; the session
                // restarts from IDLE.
                lastCommitTick = now;
                state = State.IDLE;
                warmedUp = false;
                break;
            default:
                break;
        }
    }

    /** Returns to IDLE, clearing the warmup window and the retry clock. */
    public void reset() {
        // lastCommitTick, the last outcome and the activity counters survive a reset.
        state = State.IDLE;
        warmedUp = false;
        warmupStartTick = Long.MIN_VALUE;
        nextRetryTick = Long.MIN_VALUE;
    }

    public State state() {
        return state;
    }

    public long lastActivityTick() {
        return lastActivityTick;
    }

    public long lastCommitTick() {
        return lastCommitTick;
    }

    public long warmupStartTick() {
        return warmupStartTick;
    }

    public int activityUpdates() {
        return activityUpdates;
    }

    public boolean warmedUp() {
        return warmedUp;
    }

    @Nullable
    public CastOutcome lastOutcome() {
        return lastOutcome;
    }

    @Nullable
    public String lastReasonKey() {
        return lastReasonKey;
    }

    @Nullable
    public String blockedReason() {
        return blockedReason;
    }
}
