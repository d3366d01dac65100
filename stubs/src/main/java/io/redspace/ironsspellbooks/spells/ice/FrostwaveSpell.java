/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.spells.ice.FrostwaveSpell, a wave of cold from the caster: hurts and chills (slows) every non-allied living entity in range and in sight. */
package io.redspace.ironsspellbooks.spells.ice;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import io.redspace.ironsspellbooks.registries.ParticleRegistry;

import java.util.List;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Hurts each live entity except the caster that passes the friendly-fire and sight filter within 6
 * + 0.75 × spell level blocks (level 4: 9); only those the hit lands on also get 100 ticks of
 * Slowness II, while snowflakes mark every target.
 */
public class FrostwaveSpell extends AbstractSpell {
    public FrostwaveSpell() {
        super("frostwave", SchoolRegistry.ICE, CastType.LONG, 1, 10, 20, 200, 30, 5, 4.0F, 1.0F);
    }

    /** Members come from one Level.getEntities call (caster excluded); the loop hurts and chills them. */
    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        float radius = 6.0F + spellLevel * 0.75F;
        float damage = getSpellPower(spellLevel, entity);
        DamageSource source = entity.m_269291_().m_269104_(entity, entity);
        List<Entity> targets = level.m_6249_(entity, entity.m_20191_().m_82400_(radius),
                target -> !Utils.isFriendlyFireBetween(entity, target) && Utils.hasLineOfSight(level, entity, target, true));
        for (Entity target : targets) {
            if (target instanceof LivingEntity living && living.m_6084_() && target.m_20280_(entity) <= radius * radius) {
                if (living.m_6469_(source, damage)) {
                    living.m_147207_(new MobEffectInstance(MobEffects.SLOWNESS, 100, 1), entity);
                }
                MagicManager.spawnParticles(level, ParticleRegistry.SNOWFLAKE, target.m_20185_(), target.m_20186_() + 1.0,
                        target.m_20189_(), 10, 0.3, 0.5, 0.3, 0.0, false);
            }
        }
        MagicManager.spawnParticles(level, ParticleRegistry.SNOWFLAKE, entity.m_20185_(), entity.m_20186_() + 1.0,
                entity.m_20189_(), 40, radius * 0.5, 0.2, radius * 0.5, 0.1, false);
    }
}
