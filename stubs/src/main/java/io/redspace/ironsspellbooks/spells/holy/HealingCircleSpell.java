/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.spells.holy.HealingCircleSpell, places a healing field (and its ring) at the target for 10 seconds. */
package io.redspace.ironsspellbooks.spells.holy;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.entity.spells.HealingAoe;
import io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Spawns a caster-owned HealingAoe at the target position (radius 5, 200 ticks, spell power as
 * damage) plus a ring in the school's targeting colour for as long.
 */
public class HealingCircleSpell extends AbstractSpell {
    static final float RADIUS = 5.0F;
    static final int DURATION = 200;

    public HealingCircleSpell() {
        super("healing_circle", SchoolRegistry.HOLY, CastType.LONG, 1, 10, 20, 300, 40, 10, 2.0F, 1.0F);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        Vec3 pos = targetPosition(level, entity, playerMagicData);
        HealingAoe aoe = new HealingAoe(level);
        aoe.m_5602_(entity);
        aoe.setRadius(RADIUS);
        aoe.setDuration(DURATION);
        aoe.setDamage(getSpellPower(spellLevel, entity));
        aoe.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        level.m_7967_(aoe);
        TargetedAreaEntity.createTargetAreaEntity(level, pos, RADIUS, Utils.packRGB(getSchoolType().getTargetingColor()), DURATION);
    }
}
