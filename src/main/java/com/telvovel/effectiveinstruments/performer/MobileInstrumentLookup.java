package com.telvovel.effectiveinstruments.performer;

import com.telvovel.effectiveinstruments.aura.MobileInstrumentAuraMapping;
import com.telvovel.effectiveinstruments.compat.immersivemelodies.ImmersiveMelodiesCompat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Resolves the one mobile instrument a performer would pulse. Order: the instrument
 * ImmersiveMelodies reports as actively playing first, else any mobile-mapped stack in the
 * entity's equipment slots.
 */
public final class MobileInstrumentLookup {

    /** The mobile instrument stack for {@code entity}, or an empty stack if none. */
    public static ItemStack find(LivingEntity entity) {
        // An actively playing ImmersiveMelodies instrument takes precedence.
        ImmersiveMelodiesCompat.HeldInstrument held =
                ImmersiveMelodiesCompat.findActivePlayingStack(entity);
        // The reported stack is returned as is. The mapping check below applies only to the
        // equipment fallback.
        if (held != null) return held.stack();

        // Fallback: a mobile-mapped instrument in any equipment slot.
        for (ItemStack stack : entity.m_6167_()) {
            if (stack.m_41619_()) continue;
            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (itemId != null && MobileInstrumentAuraMapping.hasMapping(itemId)) return stack;
        }
        // Returns the empty stack, never null.
        return ItemStack.f_41583_;
    }

    private MobileInstrumentLookup() {}
}
