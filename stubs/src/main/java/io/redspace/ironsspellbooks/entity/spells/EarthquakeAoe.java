/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.entity.spells.EarthquakeAoe, a quake field: each pulse hurts and slows everyone but the owner's allies; it rumbles (particles) as it ticks. */
package io.redspace.ironsspellbooks.entity.spells;

import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import io.redspace.ironsspellbooks.registries.EntityRegistry;
import io.redspace.ironsspellbooks.registries.ParticleRegistry;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class EarthquakeAoe extends AoeEntity {
    private int slownessAmplifier;

    public EarthquakeAoe(EntityType<? extends EarthquakeAoe> type, Level level) {
        super(type, level);
        this.reapplicationDelay = 25;
        this.circular = false;
    }

    public EarthquakeAoe(Level level) {
        this(EntityRegistry.EARTHQUAKE_AOE, level);
    }

    public void setSlownessAmplifier(int amplifier) {
        this.slownessAmplifier = amplifier;
    }

    @Override
    public void applyEffect(LivingEntity target) {
        if (spares(target)) return;
        if (target.m_6469_(damageSource(), damage)) {
            target.m_147207_(new MobEffectInstance(MobEffects.SLOWNESS, 120, slownessAmplifier), m_19749_());
        }
    }

    /** tick: the field's pulse, and every 5 ticks tremor particles over the area. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_() instanceof ServerLevel level && !m_213877_() && f_19797_ % 5 == 0) {
            MagicManager.spawnParticles(level, ParticleRegistry.WISP, m_20185_(), m_20186_() + 0.1, m_20189_(),
                    (int) (radius * 4), radius * 0.5, 0.05, radius * 0.5, 0.0, false);
        }
    }
}
