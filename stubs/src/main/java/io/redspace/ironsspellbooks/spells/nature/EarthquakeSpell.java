/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.spells.nature.EarthquakeSpell, places a quake field at the target for 12 seconds and shakes the camera around it. */
package io.redspace.ironsspellbooks.spells.nature;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.util.CameraShakeData;
import io.redspace.ironsspellbooks.api.util.CameraShakeManager;
import io.redspace.ironsspellbooks.entity.spells.EarthquakeAoe;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Spawns an EarthquakeAoe at the target for 240 ticks, radius 4 + 4 × power multiplier (1 → 8),
 * slowness amplifier spell level / 3 floored (5 → 1), and a camera shake over radius + 5.
 */
public class EarthquakeSpell extends AbstractSpell {
    static final int DURATION = 240;

    public EarthquakeSpell() {
        super("earthquake", SchoolRegistry.NATURE, CastType.LONG, 1, 10, 20, 400, 50, 10, 3.0F, 1.0F);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        Vec3 pos = targetPosition(level, entity, playerMagicData);
        float radius = 4.0F + 4.0F * getEntityPowerMultiplier(entity);
        EarthquakeAoe aoe = new EarthquakeAoe(level);
        aoe.m_5602_(entity);
        aoe.setRadius(radius);
        aoe.setDuration(DURATION);
        aoe.setDamage(getSpellPower(spellLevel, entity));
        aoe.setSlownessAmplifier(spellLevel / 3);
        aoe.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        level.m_7967_(aoe);
        CameraShakeManager.addCameraShake(new CameraShakeData(DURATION, pos, radius + 5.0F));
    }
}
