/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.entity.animal.horse.AbstractHorse, only the members this mod, the stand-ins and the console host call. */
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal implements OwnableEntity {
    private boolean tamed;
    @Nullable private UUID owner;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    /** isTamed */
    public boolean m_30614_() {
        return tamed;
    }

    @Override
    @Nullable
    public UUID m_21805_() {
        return owner;
    }
}
