/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.entity.TamableAnimal, only the members this mod, the stand-ins and the console host call. */
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    @Nullable private UUID owner;
    private boolean tame;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    @Nullable
    public UUID m_21805_() {
        return owner;
    }

    /** setOwnerUUID */
    public void m_21816_(@Nullable UUID owner) {
        this.owner = owner;
    }

    /** setTame */
    public void m_7105_(boolean tame) {
        this.tame = tame;
    }

    /** tame(player) */
    public void m_21828_(Player player) {
        // The game also awards the tame-animal advancement to a server player; this only sets the
        // flag and the owner.
        m_7105_(true);
        m_21816_(player.m_20148_());
    }
}
