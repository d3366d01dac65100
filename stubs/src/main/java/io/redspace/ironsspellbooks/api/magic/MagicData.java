/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.api.magic.MagicData, a caster's mana, cooldowns and casting state. */
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.entity.IMagicEntity;
import io.redspace.ironsspellbooks.api.spells.ICastData;
import io.redspace.ironsspellbooks.capabilities.magic.PlayerCooldowns;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

public class MagicData {
    /** Mana a caster starts with (the max mana attribute's base). */
    public static final float DEFAULT_MANA = 100.0F;

    private static final Map<LivingEntity, MagicData> BY_ENTITY = new WeakHashMap<>();

    private final PlayerCooldowns cooldowns;
    private float mana = DEFAULT_MANA;
    private String castingSpellId = "";
    @Nullable
    private ICastData additionalCastData;

    /** Free-standing data (no owner clock: cooldowns never run out). */
    public MagicData(boolean isMob) {
        this(isMob, new PlayerCooldowns(() -> 0L));
    }

    private MagicData(boolean isMob, PlayerCooldowns cooldowns) {
        this.cooldowns = cooldowns;
    }

    /** The entity's own magic data: a magic mob's, else the data kept for this entity (made on first use). */
    public static MagicData getPlayerMagicData(LivingEntity entity) {
        if (entity instanceof IMagicEntity magic) {
            return magic.getMagicData();
        }
        synchronized (BY_ENTITY) {
            return BY_ENTITY.computeIfAbsent(entity, e -> new MagicData(!(e instanceof net.minecraft.world.entity.player.Player),
                    new PlayerCooldowns(() -> e.m_9236_().m_46467_())));
        }
    }

    public float getMana() {
        return mana;
    }

    public void setMana(float mana) {
        this.mana = mana;
    }

    public PlayerCooldowns getPlayerCooldowns() {
        return cooldowns;
    }

    public boolean isCasting() {
        return !castingSpellId.isEmpty();
    }

    @Nullable
    public ICastData getAdditionalCastData() {
        return additionalCastData;
    }

    public void setAdditionalCastData(@Nullable ICastData data) {
        this.additionalCastData = data;
    }

    public void resetAdditionalCastData() {
        if (additionalCastData != null) {
            additionalCastData.reset();
            additionalCastData = null;
        }
    }
}
