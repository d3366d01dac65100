/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.spells.nature.PoisonSplashSpell, drops a poison splash at the target that bursts into a lingering poison cloud. */
package io.redspace.ironsspellbooks.spells.nature;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.entity.spells.poison_cloud.PoisonSplash;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PoisonSplashSpell extends AbstractSpell {
    static final float RADIUS = 2.0F;

    public PoisonSplashSpell() {
        super("poison_splash", SchoolRegistry.NATURE, CastType.LONG, 1, 10, 20, 200, 30, 5, 4.0F, 1.0F);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        Vec3 pos = targetPosition(level, entity, playerMagicData);
        PoisonSplash splash = new PoisonSplash(level);
        splash.m_5602_(entity);
        splash.setRadius(RADIUS);
        splash.setDamage(getSpellPower(spellLevel, entity));
        splash.setCloudDuration(100 + 40 * spellLevel);
        splash.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        level.m_7967_(splash);
    }
}
