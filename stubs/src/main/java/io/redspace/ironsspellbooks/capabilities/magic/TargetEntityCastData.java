/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData, cast data naming the entity a spell is aimed at. */
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.ICastData;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class TargetEntityCastData implements ICastData {
    private final UUID targetUUID;

    public TargetEntityCastData(LivingEntity target) {
        this.targetUUID = target.m_20148_();
    }

    /** The target in this level, or null when it is not there. */
    @Nullable
    public LivingEntity getTarget(ServerLevel level) {
        Entity e = level.m_8791_(targetUUID);
        return e instanceof LivingEntity living ? living : null;
    }

    @Override
    public void reset() {
    }
}
