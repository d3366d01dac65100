/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.spells.lightning.ShockwaveSpell, an electric burst from the caster: hurts every pickable non-allied entity in range and in sight; creepers it strikes are charged as by lightning. */
package io.redspace.ironsspellbooks.spells.lightning;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import io.redspace.ironsspellbooks.registries.ParticleRegistry;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ShockwaveSpell extends AbstractSpell {
    public ShockwaveSpell() {
        super("shockwave", SchoolRegistry.LIGHTNING, CastType.LONG, 1, 10, 20, 200, 35, 5, 5.0F, 1.0F);
    }

    /**
     * Members come from one Level.getEntities call (lambda$onCast$0 filters them); each is handled by
     * lambda$onCast$1 (caster, damage, level, center, radius, bolt, target), which charges a creeper with Creeper.thunderHit.
     */
    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        float radius = 8 + spellLevel;
        float damage = getSpellPower(spellLevel, entity);
        Vec3 center = entity.m_20182_();
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.m_20615_(level);
        bolt.m_20874_(true);
        bolt.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
        List<Entity> targets = level.m_6249_(entity, entity.m_20191_().m_82400_(radius),
                target -> target.m_6087_() && !Utils.isFriendlyFireBetween(entity, target));
        targets.forEach(target -> {
            DamageSource source = entity.m_269291_().m_269104_(entity, entity);
            float amount = damage;
            if (level instanceof ServerLevel serverLevel && target.m_20182_().m_82557_(center) <= radius * radius
                    && target instanceof LivingEntity living && living.m_6084_()
                    && Utils.hasLineOfSight(level, entity, target, true)) {
                living.m_6469_(source, amount);
                if (target instanceof Creeper creeper) {
                    creeper.m_8038_(serverLevel, bolt);
                }
                MagicManager.spawnParticles(level, ParticleRegistry.ELECTRICITY, target.m_20185_(), target.m_20186_() + 1.0,
                        target.m_20189_(), 10, 0.3, 0.5, 0.3, 0.0, false);
            }
        });
        MagicManager.spawnParticles(level, ParticleRegistry.ELECTRICITY, center.f_82479_, center.f_82480_ + 1.0,
                center.f_82481_, 40, radius * 0.5, 0.2, radius * 0.5, 0.1, false);
    }
}
