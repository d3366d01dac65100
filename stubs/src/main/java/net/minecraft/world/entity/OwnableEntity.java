/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.entity.OwnableEntity, only the members this mod and the stand-ins call. */
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

public interface OwnableEntity {
    /** getOwnerUUID */
    @Nullable
    UUID m_21805_();

    /** level() */
    Level m_9236_();

    /** getOwner: the owner when it is a player in this level */
    @Nullable
    default LivingEntity m_269323_() {
        UUID id = m_21805_();
        return id == null ? null : m_9236_().m_46003_(id);
    }
}
