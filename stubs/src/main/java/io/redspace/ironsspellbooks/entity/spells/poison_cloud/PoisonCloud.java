/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.entity.spells.poison_cloud.PoisonCloud, a lingering cloud that poisons everyone but the owner's allies on each pulse. */
package io.redspace.ironsspellbooks.entity.spells.poison_cloud;

import io.redspace.ironsspellbooks.entity.spells.AoeEntity;
import io.redspace.ironsspellbooks.registries.EntityRegistry;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class PoisonCloud extends AoeEntity {
    public PoisonCloud(EntityType<? extends PoisonCloud> type, Level level) {
        super(type, level);
        this.reapplicationDelay = 15;
    }

    public PoisonCloud(Level level) {
        this(EntityRegistry.POISON_CLOUD, level);
    }

    @Override
    public void applyEffect(LivingEntity target) {
        if (spares(target)) return;
        target.m_147207_(new MobEffectInstance(MobEffects.POISON, 100, 0), m_19749_());
    }
}
