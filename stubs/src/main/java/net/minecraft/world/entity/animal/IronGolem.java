/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.entity.animal.IronGolem, a neutral guardian the console can summon. */
package net.minecraft.world.entity.animal;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * The game's IronGolem extends AbstractGolem, itself a PathfinderMob.
 */
public class IronGolem extends PathfinderMob implements NeutralMob {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    @Override
    protected double defaultMaxHealth() {
        return 100.0;
    }

    // Nothing in this stand-in angers a mob, so it holds no grudge.
    @Override public int m_6784_() { return 0; }
    @Override @Nullable public UUID m_6120_() { return null; }
}
