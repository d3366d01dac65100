/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.spells.holy.CleanseSpell, removes the harmful effects (but the cleanse_immune ones) from everyone the caster should heal within 3 blocks. */
package io.redspace.ironsspellbooks.spells.holy;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import io.redspace.ironsspellbooks.registries.ParticleRegistry;
import io.redspace.ironsspellbooks.util.ModTags;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Strips each harmful effect not tagged cleanse_immune from live entities in the caster's box
 * grown by 3 that Utils.shouldHealEntity approves; effects are collected first and removed after,
 * so the effect collection isn't changed mid-iteration.
 */
public class CleanseSpell extends AbstractSpell {
    static final float RADIUS = 3.0F;

    public CleanseSpell() {
        super("cleanse", SchoolRegistry.HOLY, CastType.LONG, 1, 1, 20, 200, 40, 0, 0.0F, 0.0F);
    }

    /** lambda$onCast$0 keeps the living; lambda$onCast$1 (caster, level, target) asks Utils.shouldHealEntity and cleanses. */
    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, entity.m_20191_().m_82400_(RADIUS), t -> t.m_6084_());
        targets.forEach(target -> {
            if (Utils.shouldHealEntity(entity, target)) {
                cleanse(target);
                MagicManager.spawnParticles(level, ParticleRegistry.WISP, target.m_20185_(), target.m_20186_() + 1.0,
                        target.m_20189_(), 8, 0.3, 0.5, 0.3, 0.0, false);
            }
        });
    }

    private static void cleanse(LivingEntity target) {
        List<MobEffect> remove = new ArrayList<>();
        for (MobEffectInstance inst : target.m_21220_()) {
            MobEffect effect = inst.m_19544_();
            if (effect.m_19483_() == MobEffectCategory.HARMFUL
                    && !BuiltInRegistries.f_256974_.m_263177_(effect).m_203656_(ModTags.CLEANSE_IMMUNE)) {
                remove.add(effect);
            }
        }
        for (MobEffect effect : remove) target.m_21195_(effect);
    }
}
