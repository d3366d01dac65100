/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.item.BlockItem, only the members the stand-ins call. */
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    /** The item of {@code block}: Block.asItem answers it from now on. */
    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        // Fills BY_BLOCK as soon as the item is built, unlike Minecraft, which fills it when the
        // BlockItem is registered.
        f_41373_.put(block, this);
    }
}
