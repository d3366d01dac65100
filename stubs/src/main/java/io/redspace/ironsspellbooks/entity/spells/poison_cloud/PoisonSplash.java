/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.entity.spells.poison_cloud.PoisonSplash, a splash that hits once on its 4th tick, then leaves a PoisonCloud and is gone. */
package io.redspace.ironsspellbooks.entity.spells.poison_cloud;

import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import io.redspace.ironsspellbooks.entity.spells.AoeEntity;
import io.redspace.ironsspellbooks.registries.EntityRegistry;
import io.redspace.ironsspellbooks.registries.ParticleRegistry;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class PoisonSplash extends AoeEntity {
    private int cloudDuration = 100;

    public PoisonSplash(EntityType<? extends PoisonSplash> type, Level level) {
        super(type, level);
    }

    public PoisonSplash(Level level) {
        this(EntityRegistry.POISON_SPLASH, level);
    }

    public void setCloudDuration(int ticks) {
        this.cloudDuration = ticks;
    }

    @Override
    public void applyEffect(LivingEntity target) {
        if (spares(target)) return;
        if (target.m_6469_(damageSource(), damage)) {
            target.m_147207_(new MobEffectInstance(MobEffects.POISON, 100, 0), m_19749_());
        }
    }

    /** tick: on the 4th tick the splash hits, bursts (particles), leaves its cloud and is removed. */
    @Override
    public void m_8119_() {
        baseTick();
        if (!(m_9236_() instanceof ServerLevel level)) return;
        if (f_19797_ == 4) {
            checkHits();
            MagicManager.spawnParticles(level, ParticleRegistry.ACID, m_20185_(), m_20186_() + 0.2, m_20189_(),
                    20, radius * 0.5, 0.2, radius * 0.5, 0.05, false);
            createPoisonCloud();
            m_146870_();
        }
    }

    /** Spawns the lingering cloud where the splash landed, owned by the same caster. */
    public void createPoisonCloud() {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        PoisonCloud cloud = new PoisonCloud(level);
        cloud.m_5602_(m_19749_());
        cloud.setDuration(cloudDuration);
        cloud.setDamage(damage * 0.25F);
        cloud.setRadius(radius);
        cloud.m_6034_(m_20185_(), m_20186_(), m_20189_());
        level.m_7967_(cloud);
    }
}
