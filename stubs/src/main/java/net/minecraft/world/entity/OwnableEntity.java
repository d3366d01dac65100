/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.entity.OwnableEntity, only the members this mod and the stand-ins call. */
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

public interface OwnableEntity {
    /** getOwnerUUID */
    @Nullable
    UUID m_21805_();
}
