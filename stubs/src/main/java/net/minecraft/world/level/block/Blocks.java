/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.level.block.Blocks, the two blocks of the flat stand-in world (plain field names: the mod never names them), registered in BuiltInRegistries when the class loads (net.minecraft.server.Bootstrap). */
package net.minecraft.world.level.block;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.m_284310_()));

    private Blocks() {}

    private static Block register(String path, Block block) {
        ((MappedRegistry<Block>) BuiltInRegistries.f_256975_).register(new ResourceLocation("minecraft", path), block);
        return block;
    }

    /** Host-only: loads the class, registering the blocks above. */
    public static void bootstrap() {
    }
}
