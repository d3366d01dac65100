/*
 * Holds one aura's catalog entry as an immutable record. Its collections are copied in the compact
 * constructor, and small helpers read polarity, action kind and tier support. withAction derives a
 * sibling preset with a new action, description and icons, and the effects list is always rebuilt
 * from the new action.
 */
package com.telvovel.effectiveinstruments.aura;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

/**
 * One aura of the catalog, as a data pack, a config file or the server's catalog sync defines it.
 *
 * @param durationTicks       how long each applied potion effect lasts (20..6000, 160 by default)
 * @param radiusOverride      the aura's own radius in blocks; negative when none is set
 * @param iconTexture         tile texture; null falls back to a lettered tile
 * @param selectedIconTexture tile texture while selected; null means the plain icon is used
 * @param showInSelector      whether the stationary selector offers the preset
 * @param meta                what the preset's JSON declared about itself (schema, provider, fingerprint)
 */
public record AuraPreset(String id, Component displayName, Component description, int color,
                         List<EffectEntry> effects, int durationTicks, int radiusOverride, boolean enabled,
                         int sortOrder, @Nullable ResourceLocation iconTexture,
                         @Nullable ResourceLocation selectedIconTexture, Set<BuffTier> supportedTiers,
                         boolean showInSelector, Polarity polarity, AuraAction action, PresetMetadata meta) {

    /** One potion effect of a legacy aura; amplifier 0 is level I. */
    public record EffectEntry(MobEffect effect, int amplifier) {}

    /**
     * List.copyOf and Set.copyOf throw NullPointerException on a null collection or a null
     * element, so a preset never holds a null effect or tier; duplicate tiers collapse into one.
     */
    public AuraPreset {
        // Snapshots are shared across threads, so the collections are copied and made immutable.
        effects = List.copyOf(effects);
        supportedTiers = Set.copyOf(supportedTiers);
    }

    /** Offensive means negative polarity; the catalog sync sends only this flag and the client rebuilds polarity from it. */
    public boolean isOffensive() {
        // Every polarity other than NEGATIVE, which here is only POSITIVE, reads as not offensive.
        return polarity == Polarity.NEGATIVE;
    }

    /** Whether the preset performs a spell rather than potion effects. */
    public boolean isSpell() {
        return action instanceof AuraAction.SpellCast;
    }

    /** The spell this preset casts, or null for a potion-effect preset. */
    @Nullable
    public AuraAction.SpellCast spellAction() {
        // A null action also yields null, since instanceof is false for null.
        return action instanceof AuraAction.SpellCast s ? s : null;
    }

    public boolean supports(BuffTier tier) {
        // A preset built with an empty tier set is supported in no tier.
        return supportedTiers.contains(tier);
    }

    /**
     * A copy performing {@code newAction} with the given description and icons; every other field is kept. A spell
     * carries no potion effects, as in the client's catalog.
     */
    public AuraPreset withAction(AuraAction newAction, Component newDescription,
                                 @Nullable ResourceLocation newIcon, @Nullable ResourceLocation newSelectedIcon) {
        // Switching to a LegacyEffects action takes that action's effect list; any other action,
        // such as a SpellCast, leaves the effects empty, so effects and action never disagree.
        List<EffectEntry> keptEffects = newAction instanceof AuraAction.LegacyEffects legacy
                ? legacy.effects() : List.of();
        // The copy passes through the compact constructor again; id, polarity, tiers, duration,
        // radius and meta stay those of this preset.
        return new AuraPreset(id, displayName, newDescription, color, keptEffects, durationTicks, radiusOverride,
                enabled, sortOrder, newIcon, newSelectedIcon, supportedTiers, showInSelector, polarity,
                newAction, meta);
    }
}
