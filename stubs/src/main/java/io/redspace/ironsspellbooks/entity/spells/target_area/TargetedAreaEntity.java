/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity, the coloured ring that shows where a spell's area is; it does nothing else and fades after its duration. */
package io.redspace.ironsspellbooks.entity.spells.target_area;

import io.redspace.ironsspellbooks.registries.EntityRegistry;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class TargetedAreaEntity extends Entity {
    private float radius = 1.0F;
    private int duration = 200;

    public TargetedAreaEntity(EntityType<? extends TargetedAreaEntity> type, Level level) {
        super(type, level);
    }

    /** Places a ring of this radius and colour at {@code pos} for {@code duration} ticks. */
    public static TargetedAreaEntity createTargetAreaEntity(Level level, Vec3 pos, float radius, int color, int duration) {
        TargetedAreaEntity ring = new TargetedAreaEntity(EntityRegistry.TARGET_AREA_ENTITY, level);
        ring.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        ring.setRadius(radius);
        ring.duration = duration;
        level.m_7967_(ring);
        return ring;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_() instanceof ServerLevel && f_19797_ > duration) m_146870_();
    }
}
