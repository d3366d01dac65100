/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.entity.animal.IronGolem, a neutral guardian the console can summon. */
package net.minecraft.world.entity.animal;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class IronGolem extends PathfinderMob implements NeutralMob {
    private int remainingAngerTime;
    @Nullable private UUID angerTarget;

    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    @Override
    protected double defaultMaxHealth() {
        return 100.0;
    }

    @Override public int m_6784_() { return remainingAngerTime; }
    @Override @Nullable public UUID m_6120_() { return angerTarget; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (remainingAngerTime > 0 && --remainingAngerTime == 0) angerTarget = null;
    }
}
