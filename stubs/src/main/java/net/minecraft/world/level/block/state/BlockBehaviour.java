/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.level.block.state.BlockBehaviour, only the members the stand-ins call. */
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    /**
     * The properties are dropped here, unlike Minecraft, which keeps them to set the block's
     * behaviour.
     */
    protected BlockBehaviour(Properties properties) {
    }

    public static class Properties {
        /** of() */
        public static Properties m_284310_() {
            return new Properties();
        }
    }
}
