/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.damagesource.DamageSource (the damage type reduced to its message id), only the members the stand-ins call. */
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    @Nullable private final Entity causingEntity;

    /**
     * directEntity is dropped here; the game keeps it for getDirectEntity.
     */
    public DamageSource(String msgId, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.msgId = msgId;
        this.causingEntity = causingEntity;
    }

    /** getEntity: the entity responsible */
    @Nullable
    public Entity m_7639_() {
        return causingEntity;
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
