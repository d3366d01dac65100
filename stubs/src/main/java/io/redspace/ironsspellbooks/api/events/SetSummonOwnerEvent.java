/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.api.events.SetSummonOwnerEvent, posted when a summon gets its summoner. */
package io.redspace.ironsspellbooks.api.events;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public class SetSummonOwnerEvent extends Event {
    private final Entity summon;
    private final Entity owner;

    public SetSummonOwnerEvent(Entity summon, Entity owner) {
        this.summon = summon;
        this.owner = owner;
    }

    public Entity getSummon() {
        return summon;
    }

    public Entity getOwner() {
        return owner;
    }
}
