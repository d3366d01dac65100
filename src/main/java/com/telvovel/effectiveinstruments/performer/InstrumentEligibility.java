package com.telvovel.effectiveinstruments.performer;

import com.telvovel.effectiveinstruments.aura.InstrumentAuraMapping;
import com.telvovel.effectiveinstruments.aura.MobileInstrumentAuraMapping;
import com.telvovel.effectiveinstruments.durability.InstrumentDurability;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The single source of truth for "can this stack pulse." A durability-broken stack is ineligible
 * (via {@code InstrumentDurability.isBroken}), so a dry instrument goes silent for the NPC too.
 * Resolved live on each call — never cached.
 */
public final class InstrumentEligibility {

    /** True if the stack can currently pulse for a performer of the given tier and is in-service. */
    public static boolean isPlayable(ItemStack stack, PerformerTier tier) {
        if (stack.m_41619_()) return false;
        // Checked before the registry lookup, so a broken stack is unplayable at either tier.
        if (InstrumentDurability.isBroken(stack)) return false;   // dry instrument stops the NPC too
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // An item with no registry id is never playable.
        if (id == null) return false;
        return tier == PerformerTier.MOBILE ? isMobileInstrument(id) : isStationaryInstrument(stack, id);
    }

    /** MOBILE: the shared data-driven mobile mapping. */
    public static boolean isMobileInstrument(ResourceLocation id) {
        return MobileInstrumentAuraMapping.hasMapping(id);
    }

    /**
     * STATIONARY: the stationary mapping table or an EI instrument tag, explicitly excluding
     * mobile-mapped ids.
     */
    public static boolean isStationaryInstrument(ItemStack stack, ResourceLocation id) {
        // An id present in both tables counts as stationary, because the stationary mapping is
        // checked first.
        if (InstrumentAuraMapping.getConfig(id) != null) return true;    // mapped stationary instrument
        // The mobile exclusion applies only to the tag fallback below.
        if (MobileInstrumentAuraMapping.hasMapping(id)) return false;    // mobile instruments never count
        return stack.m_204117_(InstrumentDurability.INSTRUMENTS_TAG)
                || stack.m_204117_(InstrumentDurability.INSTRUMENTS_TAG_ALIAS);
    }

    /**
     * The tier a stack can perform at, or {@code null} if it isn't a playable instrument at all.
     * Mobile is checked first.
     */
    public static PerformerTier tierOf(ItemStack stack) {
        // Mobile is checked first, so a stack eligible for both tiers reports MOBILE.
        if (isPlayable(stack, PerformerTier.MOBILE)) return PerformerTier.MOBILE;
        if (isPlayable(stack, PerformerTier.STATIONARY)) return PerformerTier.STATIONARY;
        // Callers must handle null for non-instruments.
        return null;
    }

    private InstrumentEligibility() {}
}
