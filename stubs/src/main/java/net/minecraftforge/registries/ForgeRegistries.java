/* Stand-in for Forge 47 (not Forge): net.minecraftforge.registries.ForgeRegistries, the registries this mod reads. Items default to
 * minecraft:air (as in Minecraft, once air is registered); the others answer null for unknown ids. */
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

/**
 * Only four registries exist here; Forge's class also offers BLOCKS, SOUND_EVENTS and the other
 * game registries.
 */
public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS =
            new ForgeRegistry<>(new ResourceLocation("minecraft", "item"), new ResourceLocation("minecraft", "air"));
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS =
            new ForgeRegistry<>(new ResourceLocation("minecraft", "mob_effect"), null);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES =
            new ForgeRegistry<>(new ResourceLocation("minecraft", "entity_type"), null);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES =
            new ForgeRegistry<>(new ResourceLocation("minecraft", "particle_type"), null);

    private ForgeRegistries() {
    }

    /** Host (ModLoader): every registry, in the order RegisterEvent is posted. */
    public static List<IForgeRegistry<?>> all() {
        return List.of(ITEMS, MOB_EFFECTS, ENTITY_TYPES, PARTICLE_TYPES);
    }
}
