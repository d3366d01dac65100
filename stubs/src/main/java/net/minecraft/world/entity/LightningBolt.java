/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.entity.LightningBolt, only the members the stand-ins call (a bolt that strikes the entities it touches once). */
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;
    private boolean struck;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    /** setVisualOnly */
    public void m_20874_(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    /** tick: on its first tick the bolt strikes every entity within 3 blocks (thunderHit), then it is gone. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        // The game's bolt also lights fires and strikes again on each tick it lives; this one
        // strikes only once.
        if (!struck && !visualOnly && m_9236_() instanceof ServerLevel level) {
            struck = true;
            for (Entity e : level.m_6249_(this, m_20191_().m_82377_(3.0, 3.0, 3.0), Entity::m_6084_)) {
                e.m_8038_(level, this);
            }
        }
        if (f_19797_ > 1) m_146870_();
    }
}
