/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.entity.monster.Creeper, a hostile mob the console can summon; lightning charges it. */
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private boolean powered;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    /** thunderHit: struck by lightning, the creeper becomes charged. */
    @Override
    public void m_8038_(ServerLevel level, LightningBolt bolt) {
        super.m_8038_(level, bolt);
        this.powered = true;
    }
}
