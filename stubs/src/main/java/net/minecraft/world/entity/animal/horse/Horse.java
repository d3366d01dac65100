/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.entity.animal.horse.Horse, a horse the console can summon. */
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Horse extends AbstractHorse {
    public Horse(EntityType<? extends Horse> type, Level level) {
        super(type, level);
    }

    @Override
    protected double defaultMaxHealth() {
        // The game rolls each horse's max health at spawn; here it is fixed.
        return 22.0;
    }
}
