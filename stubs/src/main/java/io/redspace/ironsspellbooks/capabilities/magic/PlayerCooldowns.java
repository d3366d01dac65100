/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.capabilities.magic.PlayerCooldowns, a caster's spell cooldowns keyed by spell id. */
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.HashMap;
import java.util.Map;
import java.util.function.LongSupplier;

public class PlayerCooldowns {
    private final Map<String, CooldownInstance> spellCooldowns = new HashMap<>();
    private final LongSupplier clock;

    /** @param clock the owner's game time */
    public PlayerCooldowns(LongSupplier clock) {
        this.clock = clock;
    }

    /** Live cooldowns by spell id; ended ones are dropped first. */
    public Map<String, CooldownInstance> getSpellCooldowns() {
        spellCooldowns.values().removeIf(c -> c.getCooldownRemaining() <= 0);
        return spellCooldowns;
    }

    public boolean isOnCooldown(AbstractSpell spell) {
        CooldownInstance c = spellCooldowns.get(spell.getSpellId());
        return c != null && c.getCooldownRemaining() > 0;
    }

    public void addCooldown(AbstractSpell spell, int durationTicks) {
        spellCooldowns.put(spell.getSpellId(), new CooldownInstance(durationTicks, clock.getAsLong() + durationTicks, clock));
    }
}
