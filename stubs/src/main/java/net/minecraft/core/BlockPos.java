/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.core.BlockPos, only the members the mod and the stand-ins call. */
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** containing(Position): the block holding the point (coordinates floored). */
    public static BlockPos m_274446_(Position p) {
        return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_());
    }

    /** containing(x, y, z) */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** immutable */
    public BlockPos m_7949_() {
        return this;
    }
}
