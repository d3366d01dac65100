package com.telvovel.effectiveinstruments.spell;

import net.minecraft.resources.ResourceLocation;

/**
 * Adapter-provided native spell metadata.
 *
 * @param nameKey        native translation key
 * @param level          the native spell level
 * @param castTimeTicks  native cast time at this level
 * @param cooldownTicks  native cooldown at this level
 * @param nativeRadius   radius the native spell itself uses
 * @param fieldDurationTicks native field lifetime
 */
public record SpellInfo(
        ResourceLocation spellId,
        String nameKey,
        ResourceLocation iconTexture,
        int schoolColor,
        int level,
        int castTimeTicks,
        int cooldownTicks,
        float nativeRadius,
        int fieldDurationTicks,
        int manaCost) {}
