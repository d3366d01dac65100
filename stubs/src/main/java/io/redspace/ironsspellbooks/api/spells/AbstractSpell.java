/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.api.spells.AbstractSpell, a spell with its levels, cost, cast time, cooldown and onCast. */
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractSpell {
    private final ResourceLocation id;
    private final SchoolType school;
    private final CastType castType;
    private final int minLevel;
    private final int maxLevel;
    private final int castTime;
    private final int cooldown;
    private final int baseManaCost;
    private final int manaCostPerLevel;
    private final float baseSpellPower;
    private final float spellPowerPerLevel;
    private boolean enabled = true;

    protected AbstractSpell(String path, SchoolType school, CastType castType, int minLevel, int maxLevel, int castTime,
                            int cooldown, int baseManaCost, int manaCostPerLevel, float baseSpellPower,
                            float spellPowerPerLevel) {
        this.id = new ResourceLocation("irons_spellbooks", path);
        this.school = school;
        this.castType = castType;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.castTime = castTime;
        this.cooldown = cooldown;
        this.baseManaCost = baseManaCost;
        this.manaCostPerLevel = manaCostPerLevel;
        this.baseSpellPower = baseSpellPower;
        this.spellPowerPerLevel = spellPowerPerLevel;
    }

    public ResourceLocation getSpellResource() {
        return id;
    }

    /** "irons_spellbooks:frostwave" */
    public String getSpellId() {
        return id.toString();
    }

    /** Translation key of the spell's name. */
    public String getComponentId() {
        return "spell." + id.m_135827_() + "." + id.m_135815_();
    }

    public ResourceLocation getSpellIconResource() {
        return new ResourceLocation(id.m_135827_(), "textures/gui/spell_icons/" + id.m_135815_() + ".png");
    }

    public int getMinLevel() {
        return minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public CastType getCastType() {
        return castType;
    }

    public SchoolType getSchoolType() {
        return school;
    }

    public int getCastTime(int spellLevel) {
        return castTime;
    }

    /** The cast time for this caster; the stand-in has no cast-time modifiers. */
    public int getEffectiveCastTime(int spellLevel, @Nullable LivingEntity entity) {
        return getCastTime(spellLevel);
    }

    /** Base cooldown in ticks. */
    public int getSpellCooldown() {
        return cooldown;
    }

    public int getManaCost(int spellLevel) {
        return baseManaCost + manaCostPerLevel * (spellLevel - 1);
    }

    /** The caster's spell power attribute (1.0 when it has none). */
    public float getEntityPowerMultiplier(@Nullable LivingEntity entity) {
        if (entity == null) return 1.0F;
        // Only the general spell power attribute counts in this stub, while Iron's Spells also
        // multiplies by the power attribute of the spell's school.
        Attribute power = AttributeRegistry.SPELL_POWER.get();
        return entity.m_21204_().m_22171_(power) ? (float) entity.m_21133_(power) : 1.0F;
    }

    /** Damage or healing of one cast at this level. */
    public float getSpellPower(int spellLevel, @Nullable Entity source) {
        float base = baseSpellPower + spellPowerPerLevel * (spellLevel - 1);
        return base * (source instanceof LivingEntity living ? getEntityPowerMultiplier(living) : 1.0F);
    }

    /** Whether this player may cast the spell now: it must be enabled and the player not already casting. */
    public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData playerMagicData, Player player) {
        // This stub checks neither mana nor cooldown, so a player who is short of mana or on
        // cooldown still gets SUCCESS, unlike Iron's Spells, which fails the cast for both.
        if (!enabled) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.irons_spellbooks.cast_error_disabled"));
        }
        if (playerMagicData.isCasting()) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.irons_spellbooks.cast_error_casting"));
        }
        return new CastResult(CastResult.Type.SUCCESS);
    }

    /** The sound played when the cast completes, if any. */
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.empty();
    }

    /** The spell's effect: runs once when the cast completes, on the server. */
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
    }

    /** Where a targeted spell lands: its cast target when that is in this level, else the caster's feet. */
    protected static Vec3 targetPosition(Level level, LivingEntity caster, MagicData data) {
        if (data.getAdditionalCastData() instanceof TargetEntityCastData cast && level instanceof ServerLevel serverLevel) {
            LivingEntity target = cast.getTarget(serverLevel);
            if (target != null) return target.m_20182_();
        }
        return caster.m_20182_();
    }

    @Override
    public String toString() {
        return getSpellId();
    }
}
