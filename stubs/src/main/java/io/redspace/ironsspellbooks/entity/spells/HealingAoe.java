/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.entity.spells.HealingAoe, the healing circle's field: each pulse heals those its owner should heal. */
package io.redspace.ironsspellbooks.entity.spells;

import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import io.redspace.ironsspellbooks.registries.EntityRegistry;
import io.redspace.ironsspellbooks.registries.ParticleRegistry;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class HealingAoe extends AoeEntity {
    public HealingAoe(EntityType<? extends HealingAoe> type, Level level) {
        super(type, level);
        this.reapplicationDelay = 25;
    }

    public HealingAoe(Level level) {
        this(EntityRegistry.HEALING_AOE, level);
    }

    /** Heals the target by the field's power when the owner should heal it. */
    @Override
    public void applyEffect(LivingEntity target) {
        Entity owner = m_19749_();
        if (owner == null) return;
        if (Utils.shouldHealEntity(owner, target)) {
            target.m_5634_(damage);
            MagicManager.spawnParticles(m_9236_(), ParticleRegistry.WISP, target.m_20185_(), target.m_20186_() + 1.0,
                    target.m_20189_(), 5, 0.3, 0.3, 0.3, 0.0, false);
        }
    }
}
