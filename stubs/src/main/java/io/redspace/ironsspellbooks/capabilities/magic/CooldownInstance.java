/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.capabilities.magic.CooldownInstance, one spell's cooldown, counted down by the level's game time. */
package io.redspace.ironsspellbooks.capabilities.magic;

import java.util.function.LongSupplier;

public class CooldownInstance {
    private final long endsAt;
    private final LongSupplier clock;

    /**
     * spellCooldown is ignored here, and the end time alone drives the countdown. The mod's
     * instance keeps the full cooldown length as well.
     */
    public CooldownInstance(int spellCooldown, long endsAt, LongSupplier clock) {
        this.endsAt = endsAt;
        this.clock = clock;
    }

    /** Ticks left; 0 once over. */
    public int getCooldownRemaining() {
        return (int) Math.max(0L, endsAt - clock.getAsLong());
    }
}
