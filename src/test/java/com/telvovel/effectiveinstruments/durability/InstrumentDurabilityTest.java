/*
 * Checks durability wear and anvil repair for one tracked instrument, a note block. boot publishes
 * a durability config entry and a mapped-instrument set for it, then invalidates the entry cache
 * so lookups see the new data. The wear test charges durability down to zero. The anvil test runs
 * the real InstrumentAnvilHandler on an AnvilUpdateEvent and compares the output with
 * AnvilRepairMath for the same inputs.
 */
package com.telvovel.effectiveinstruments.durability;

import com.telvovel.effectiveinstruments.config.InstrumentDurabilityConfig;
import com.telvovel.effectiveinstruments.event.AnvilRepairMath;
import com.telvovel.effectiveinstruments.event.InstrumentAnvilHandler;

import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.AnvilUpdateEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Wear and anvil repair of a tracked instrument (a note block with 10 durability, repaired by string, 2 per unit). */
class InstrumentDurabilityTest {

    private static final ResourceLocation INSTRUMENT = new ResourceLocation("minecraft", "note_block");

    @BeforeAll
    static void instrument() {
        Bootstrap.m_135870_();
        // One entry: 10 maximum durability, repaired by string at 2 per unit, with no other
        // entries.
        InstrumentDurabilityConfig.publish(new InstrumentDurabilityConfig.Candidate(
                Map.of(INSTRUMENT, new InstrumentDurabilityConfig.Entry(10, new ResourceLocation("minecraft", "string"), 2)),
                Map.of()));
        InstrumentDurability.publishMappedInstruments(Set.of(INSTRUMENT));
        // Clears cached entries, so the just-published config is the one read.
        InstrumentDurability.invalidateEntryCache();
    }

    private static ItemStack instrument(int durability) {
        ItemStack stack = new ItemStack(Items.NOTE_BLOCK);
        // Stores the given durability under InstrumentDurability.TAG on a new stack.
        stack.m_41784_().m_128405_(InstrumentDurability.TAG, durability);
        return stack;
    }

    @Test
    void wearChargesUntilTheInstrumentBreaks() {
        ItemStack stack = new ItemStack(Items.NOTE_BLOCK);
        // A stack with no tag reads as the maximum of 10.
        assertEquals(10, InstrumentDurability.getCurrent(stack));
        // Wearing 3 gives 10 - 3 = 7; false means it did not break.
        assertFalse(InstrumentDurability.wear(stack, 3, null));
        assertEquals(7, InstrumentDurability.getCurrent(stack));
        assertFalse(InstrumentDurability.isBroken(stack));
        // Wearing 9 from 7 stops at 0, not -2, and returns true because this wear broke it.
        assertTrue(InstrumentDurability.wear(stack, 9, null));
        assertEquals(0, InstrumentDurability.getCurrent(stack));
        assertTrue(InstrumentDurability.isBroken(stack));
        // Wearing an already broken stack returns false: true marks only the wear that breaks it.
        assertFalse(InstrumentDurability.wear(stack, 1, null));

        ItemStack untracked = new ItemStack(Items.STICK);
        assertFalse(InstrumentDurability.wear(untracked, 3, null));
        // An untracked item is left alone, without even gaining a tag.
        assertNull(untracked.m_41783_());
    }

    private static AnvilUpdateEvent anvil(ItemStack left, ItemStack right, String name) {
        // A new event with cost 0 and a null player, passed straight to the handler.
        AnvilUpdateEvent event = new AnvilUpdateEvent(left, right, name, 0, null);
        InstrumentAnvilHandler.onAnvilUpdate(event);
        return event;
    }

    @Test
    void anvilCombinesRepairsAndRenamesAsAnvilRepairMathSays() {
        ItemStack left = instrument(2);
        left.m_41742_(1);
        AnvilUpdateEvent combine = anvil(left, instrument(3), "Lyre");
        // Durabilities 2 and 3 on a maximum of 10. The 1 given to m_41742_ on the left stack
        // reappears as combine's fifth argument.
        AnvilRepairMath.Repair expected = AnvilRepairMath.combine(10, 2, 3, 12, 1, 0);
        assertEquals(expected.newDurability(), InstrumentDurability.getCurrent(combine.getOutput()));
        assertEquals(expected.levelCost(), combine.getCost());
        assertEquals(1, combine.getMaterialCost());
        assertEquals(expected.nextRepairCost(), combine.getOutput().m_41610_());
        assertEquals("Lyre", combine.getOutput().m_41786_().getString());
        // The left input still reads 2, so the handler changed a separate output stack.
        assertEquals(2, InstrumentDurability.getCurrent(left));

        ItemStack named = instrument(1);
        named.m_41714_(Component.m_237113_("Old"));
        AnvilUpdateEvent material = anvil(named, new ItemStack(Items.STRING, 10), "");
        // One durability repaired by 10 string at 2 per unit fills the stack back to 10.
        AnvilRepairMath.Repair byMaterial = AnvilRepairMath.material(10, 1, 2, 10, 0);
        assertEquals(10, InstrumentDurability.getCurrent(material.getOutput()));
        assertEquals(byMaterial.materialsUsed(), material.getMaterialCost());
        assertEquals(byMaterial.levelCost(), material.getCost());
        // The name box is empty, and the output's m_41788_ is false even though the input was
        // named Old.
        assertFalse(material.getOutput().m_41788_());

        // A stick is neither the repair material nor this instrument, so the anvil gives an empty
        // output.
        assertTrue(anvil(instrument(1), new ItemStack(Items.STICK), "").getOutput().m_41619_());
        // A left stack already at full durability gets no output either.
        assertTrue(anvil(instrument(10), instrument(3), "").getOutput().m_41619_());
    }
}
