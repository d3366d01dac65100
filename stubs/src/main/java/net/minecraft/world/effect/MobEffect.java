/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.effect.MobEffect, only the members this mod and the stand-ins call. */
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final MobEffectCategory category;
    private String descriptionId;

    /**
     * The color is dropped here; the game keeps it for getColor.
     */
    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
    }

    /** getCategory */
    public MobEffectCategory m_19483_() {
        return category;
    }

    /** isInstantenous */
    public boolean m_8093_() {
        return this == MobEffects.INSTANT_HEALTH || this == MobEffects.INSTANT_DAMAGE;
    }

    /** getDescriptionId: "effect.<namespace>.<path>" of its registry id */
    public String m_19481_() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.f_256974_.m_7981_(this);
            // The game names an unregistered effect "effect.unregistered_sadface" instead.
            descriptionId = id == null ? "effect.unregistered" : "effect." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    /** getDisplayName */
    public Component m_19482_() {
        return Component.m_237115_(m_19481_());
    }

    /** isDurationEffectTick(remaining duration, amplifier): whether applyEffectTick runs this tick. */
    public boolean m_6584_(int duration, int amplifier) {
        int interval;
        if (this == MobEffects.REGENERATION) interval = 50 >> amplifier;
        else if (this == MobEffects.POISON) interval = 25 >> amplifier;
        else if (this == MobEffects.WITHER) interval = 40 >> amplifier;
        else return m_8093_() ? duration >= 1 : false;
        return interval <= 0 || duration % interval == 0;
    }

    /** applyEffectTick(entity, amplifier) */
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (this == MobEffects.REGENERATION) {
            if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0F);
        } else if (this == MobEffects.POISON) {
            if (entity.m_21223_() > 1.0F) entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F);
        } else if (this == MobEffects.WITHER) {
            entity.m_6469_(entity.m_269291_().m_269251_(), 1.0F);
        } else if (this == MobEffects.INSTANT_HEALTH) {
            // There is no undead swap here; in the game instant health harms undead and instant
            // damage heals them.
            entity.m_5634_((float) Math.max(4 << amplifier, 0));
        } else if (this == MobEffects.INSTANT_DAMAGE) {
            entity.m_6469_(entity.m_269291_().m_269425_(), (float) (6 << amplifier));
        }
    }

    @Override
    public String toString() {
        return m_19481_();
    }
}
