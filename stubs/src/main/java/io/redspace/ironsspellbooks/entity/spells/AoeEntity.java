/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.entity.spells.AoeEntity, a field on the ground that hits every living entity inside it every few ticks until it runs out. */
package io.redspace.ironsspellbooks.entity.spells;

import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class AoeEntity extends Projectile {
    /** Height of the field's box. */
    protected static final float HEIGHT = 0.8F;

    protected float radius = 3.0F;
    protected boolean circular = true;
    protected int duration = 600;
    protected int reapplicationDelay = 10;
    protected float damage;

    protected AoeEntity(EntityType<? extends AoeEntity> type, Level level) {
        super(type, level);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public boolean isCircular() {
        return circular;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    @Override
    public float m_20205_() {
        return radius * 2.0F;
    }

    @Override
    public float m_20206_() {
        return HEIGHT;
    }

    @Override
    public AABB m_20191_() {
        return new AABB(m_20185_() - radius, m_20186_(), m_20189_() - radius,
                m_20185_() + radius, m_20186_() + HEIGHT, m_20189_() + radius);
    }

    /** Entity's own tick (the age), without the field's pulse. */
    protected final void baseTick() {
        super.m_8119_();
    }

    /** tick: on the server, pulse every {@link #reapplicationDelay} ticks (first on tick 1); gone after {@link #duration}. */
    @Override
    public void m_8119_() {
        baseTick();
        if (!(m_9236_() instanceof ServerLevel)) return;
        if (f_19797_ > duration) {
            m_146870_();
            return;
        }
        if (f_19797_ % reapplicationDelay == 1) {
            checkHits();
        }
    }

    /** One pulse: {@link #applyEffect} on every living entity in the box (and, if circular, within the radius). */
    public void checkHits() {
        List<LivingEntity> targets = m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82377_(0.0, 0.5, 0.0));
        for (LivingEntity target : targets) {
            if (!target.m_6084_()) continue;
            if (circular) {
                double dx = target.m_20185_() - m_20185_();
                double dz = target.m_20189_() - m_20189_();
                if (dx * dx + dz * dz > radius * radius) continue;
            }
            applyEffect(target);
        }
    }

    /** What the field does to one entity inside it. */
    public abstract void applyEffect(LivingEntity target);

    /** Friendly fire is never dealt to the owner's allies. */
    protected boolean spares(LivingEntity target) {
        Entity owner = m_19749_();
        return owner != null && Utils.isFriendlyFireBetween(owner, target);
    }

    /** Magic damage caused by this field on behalf of its owner. */
    protected DamageSource damageSource() {
        Entity owner = m_19749_();
        return owner == null ? m_269291_().m_269425_() : m_269291_().m_269104_(this, owner);
    }
}
