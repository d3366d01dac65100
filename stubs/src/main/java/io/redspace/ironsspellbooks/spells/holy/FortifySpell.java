/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.spells.holy.FortifySpell, gives everyone the caster should heal within 8 blocks two minutes of absorption. */
package io.redspace.ironsspellbooks.spells.holy;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.util.Utils;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class FortifySpell extends AbstractSpell {
    static final float RADIUS = 8.0F;
    static final int DURATION = 20 * 120;

    public FortifySpell() {
        super("fortify", SchoolRegistry.HOLY, CastType.LONG, 1, 10, 40, 1200, 50, 10, 1.0F, 1.0F);
    }

    /** Its per-target lambda (lambda$onCast$0: caster, amplifier, target) asks Utils.shouldHealEntity. */
    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        int amplifier = spellLevel - 1;
        level.m_45976_(LivingEntity.class, entity.m_20191_().m_82400_(RADIUS)).forEach(target -> {
            if (Utils.shouldHealEntity(entity, target) && entity.m_20270_(target) <= RADIUS) {
                target.m_147207_(new MobEffectInstance(MobEffects.ABSORPTION, DURATION, amplifier), entity);
            }
        });
    }
}
