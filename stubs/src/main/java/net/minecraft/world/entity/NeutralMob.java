/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.entity.NeutralMob, only the members this mod and the stand-ins call. */
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

public interface NeutralMob {
    /** getRemainingPersistentAngerTime */
    int m_6784_();

    /** getPersistentAngerTarget */
    @Nullable
    UUID m_6120_();

    /** isAngryAt(entity): angry at the entity it holds a grudge against */
    default boolean m_21674_(LivingEntity entity) {
        // The game also checks canAttack and universal anger at all players.
        return m_21660_() && entity.m_20148_().equals(m_6120_());
    }

    /** isAngry */
    default boolean m_21660_() {
        return m_6784_() > 0;
    }
}
