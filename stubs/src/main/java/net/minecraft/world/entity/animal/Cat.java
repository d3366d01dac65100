/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.entity.animal.Cat, a tamable pet the console can summon. */
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Cat extends TamableAnimal {
    public Cat(EntityType<? extends Cat> type, Level level) {
        super(type, level);
    }

    @Override
    protected double defaultMaxHealth() {
        return 10.0;
    }
}
