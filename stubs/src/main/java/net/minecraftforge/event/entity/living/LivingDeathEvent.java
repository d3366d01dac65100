/* Stand-in for Forge 47 (not Forge): net.minecraftforge.event.entity.living.LivingDeathEvent; canceled, the entity does not die. */
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingDeathEvent extends LivingEvent {
    /**
     * The source is dropped, while Forge exposes it through getSource().
     */
    public LivingDeathEvent(LivingEntity entity, DamageSource source) {
        super(entity);
    }
}
