/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.level.block.state.BlockState (a block without properties), only the members this mod and the stand-ins call. */
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    /** getBlock */
    public Block m_60734_() {
        return block;
    }

    @Override
    public String toString() {
        // Wraps the block's own text again, so stone prints as Block{Block{minecraft:stone}},
        // where Minecraft prints Block{minecraft:stone}.
        return "Block{" + block + "}";
    }
}
