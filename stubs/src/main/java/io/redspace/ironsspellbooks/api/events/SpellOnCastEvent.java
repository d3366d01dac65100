/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.api.events.SpellOnCastEvent, posted as a player's cast happens; listeners may change its level and mana cost. */
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class SpellOnCastEvent extends PlayerEvent {
    private int spellLevel;
    private int manaCost;

    /**
     * This stub keeps only the level and mana cost and has no setters for them, unlike Iron's
     * Spells, whose listeners can change both.
     */
    public SpellOnCastEvent(Player player, String spellId, int spellLevel, int manaCost, SchoolType schoolType,
                            CastSource castSource) {
        super(player);
        this.spellLevel = spellLevel;
        this.manaCost = manaCost;
    }

    public int getSpellLevel() {
        return spellLevel;
    }

    public int getManaCost() {
        return manaCost;
    }
}
