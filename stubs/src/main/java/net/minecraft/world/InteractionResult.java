/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.InteractionResult, only the members this mod and the stand-ins call. */
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    CONSUME_PARTIAL,
    PASS,
    FAIL;

    /** consumesAction */
    public boolean m_19077_() {
        return this == SUCCESS || this == CONSUME || this == CONSUME_PARTIAL;
    }
}
