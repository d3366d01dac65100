/* Stand-in for Genshin Instruments (not the mod): its mod id and the instruments it registers (the seven held ones, and one placed instrument block, the keyboard of Even More Instruments, which is built on it and posts the same events), only what this mod and the console host use. */
package com.cstav.genshinstrument;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.cstav.genshinstrument.block.InstrumentBlock;
import com.cstav.genshinstrument.item.InstrumentItem;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class GInstrumentMod {
    public static final String MODID = "genshinstrument";

    private static final Map<ResourceLocation, Item> ITEMS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, Block> BLOCKS = new LinkedHashMap<>();

    static {
        for (String path : new String[] {"windsong_lyre", "vintage_lyre", "floral_zither", "glorious_drum",
                "nightwind_horn", "ukulele", "djem_djem_drum"}) {
            ITEMS.put(new ResourceLocation(MODID, path), new InstrumentItem(new Item.Properties().m_41487_(1)));
        }
        ResourceLocation keyboard = new ResourceLocation("evenmoreinstruments", "keyboard");
        InstrumentBlock block = new InstrumentBlock(BlockBehaviour.Properties.m_284310_());
        BLOCKS.put(keyboard, block);
        ITEMS.put(keyboard, new BlockItem(block, new Item.Properties()));
    }

    private GInstrumentMod() {}

    /** Host-only: the items by id, in registration order (what the item registry gets when the mod is loaded). */
    public static Map<ResourceLocation, Item> itemsById() {
        return Collections.unmodifiableMap(ITEMS);
    }

    /** Host-only: the placed instrument blocks by id. */
    public static Map<ResourceLocation, Block> blocksById() {
        return Collections.unmodifiableMap(BLOCKS);
    }
}
