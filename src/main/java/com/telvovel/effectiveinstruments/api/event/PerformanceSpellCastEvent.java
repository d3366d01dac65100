package com.telvovel.effectiveinstruments.api.event;

import com.telvovel.effectiveinstruments.aura.Polarity;
import com.telvovel.effectiveinstruments.performer.PerformerTier;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.Cancelable;

/**
 * Fired before a performer casts the spell configured by an aura's spell-cast
 * action.
 *
 * <p>The event is cancelable. The descriptor accessors are read-only: the
 * event observes the configured cast.</p>
 */
@Cancelable
public class PerformanceSpellCastEvent extends LivingEvent {

    /**
     * Null when the performer has no owner; listeners must check before using it.
     */
    @Nullable
    private final UUID ownerUuid;
    private final String auraId;
    private final ResourceLocation spellId;
    private final int spellLevel;
    private final PerformerTier tier;
    private final Polarity polarity;

    /**
     * Every field is final and has no setter, so listeners can only cancel the cast, not change
     * the spell, level, tier or polarity.
     */
    public PerformanceSpellCastEvent(
            LivingEntity performer,
            @Nullable UUID ownerUuid,
            String auraId,
            ResourceLocation spellId,
            int spellLevel,
            PerformerTier tier,
            Polarity polarity) {
        // The performer becomes the event's entity, so listeners filtering by entity see the
        // caster.
        super(performer);
        this.ownerUuid = ownerUuid;
        this.auraId = auraId;
        this.spellId = spellId;
        this.spellLevel = spellLevel;
        this.tier = tier;
        this.polarity = polarity;
    }

    /** The performer's owner id, or {@code null} if there is none. */
    @Nullable
    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    /** The aura id whose action is being cast. */
    public String getAuraId() {
        return auraId;
    }

    /** The spell id being cast. */
    public ResourceLocation getSpellId() {
        return spellId;
    }

    /** The configured spell level. */
    public int getSpellLevel() {
        return spellLevel;
    }

    /** The performer's tier. */
    public PerformerTier getTier() {
        return tier;
    }

    /** The aura polarity. */
    public Polarity getPolarity() {
        return polarity;
    }
}
