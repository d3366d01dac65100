/*
 * Hooks the Forge anvil update so a damaged, tracked instrument in the left slot can be repaired
 * by a second copy of the same item or by its configured repair material. Eligibility checks run
 * first and `AnvilRepairMath` supplies the numbers. A copy of the left stack then gets the rename,
 * the new durability tag and the next repair cost before the cost and material count are set on
 * the event.
 */
package com.telvovel.effectiveinstruments.event;

import com.telvovel.effectiveinstruments.config.EIServerConfig;
import com.telvovel.effectiveinstruments.config.InstrumentDurabilityConfig;
import com.telvovel.effectiveinstruments.durability.InstrumentDurability;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Lets an anvil combine two mod instruments of the same item, or repair one with its configured material. */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE, modid = "effectiveinstruments")
public final class InstrumentAnvilHandler {
    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        if (!InstrumentDurability.durabilityEnabled()) return;
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        if (left.m_41619_() || right.m_41619_() || !InstrumentDurability.isTracked(left)) return;
        int current = InstrumentDurability.getCurrent(left);
        int max = InstrumentDurability.getMax(left);
        // A full instrument returns early, so the event gets no output from this handler.
        if (current >= max) return;
        ResourceLocation leftId = ForgeRegistries.ITEMS.getKey(left.m_41720_());
        if (leftId == null) return;

        AnvilRepairMath.Repair repair = null;
        // An identical item on the right takes the combine path; otherwise only a right item whose
        // id equals the entry's `repairMaterial` counts, and anything else leaves `repair` null.
        if (right.m_41720_() == left.m_41720_()) {
            // 12 is handed to `EIServerConfig.safe` together with the bonus percent key.
            int bonus = EIServerConfig.safe(EIServerConfig.DURABILITY_ANVIL_REPAIR_BONUS_PERCENT, 12);
            repair = AnvilRepairMath.combine(max, current, InstrumentDurability.getCurrent(right), bonus, left.m_41610_(), right.m_41610_());
        } else {
            InstrumentDurabilityConfig.Entry entry = InstrumentDurabilityConfig.get(leftId);
            ResourceLocation rightId = ForgeRegistries.ITEMS.getKey(right.m_41720_());
            if (entry != null && entry.repairMaterial() != null && entry.repairMaterial().equals(rightId)) {
                repair = AnvilRepairMath.material(max, current, entry.repairPerUnit(), right.m_41613_(), left.m_41610_());
            }
        }
        if (repair == null) return;

        // The copy is what gets modified, so the left input stack itself is never changed here.
        ItemStack output = left.m_41777_();
        applyRename(output, left, event.getName());
        setDurability(output, repair.newDurability());
        output.m_41742_(repair.nextRepairCost());
        event.setOutput(output);
        // Only the units the math says were needed are charged: 1 when combining, and possibly
        // fewer than the right stack holds when repairing with material.
        event.setMaterialCost(repair.materialsUsed());
        event.setCost(repair.levelCost());
    }

    /**
     * A null or blank name means no rename was typed, and only that branch consults the left
     * stack's own state; otherwise the output is renamed only when the text differs from the left
     * stack's current name string.
     */
    static void applyRename(ItemStack output, ItemStack left, @Nullable String name) {
        if (name == null || name.isBlank()) {
            if (left.m_41788_()) output.m_41787_();
            return;
        }
        if (!name.equals(left.m_41786_().getString())) output.m_41714_(Component.m_237113_(name));
    }

    private static void setDurability(ItemStack stack, int value) {
        // Durability lives as an int in the stack's tag under `InstrumentDurability.TAG`, which
        // overwrites any earlier value on the copy.
        stack.m_41784_().m_128405_(InstrumentDurability.TAG, value);
    }

    private InstrumentAnvilHandler() {}
}
