/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.entity.mobs.MagicSummon, the marker of a creature summoned by a spell. */
package io.redspace.ironsspellbooks.entity.mobs;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public interface MagicSummon {
    /** Who summoned it, while that entity is live in this level. */
    @Nullable
    Entity getSummoner();
}
