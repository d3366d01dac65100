/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.core.registries.BuiltInRegistries, the game's registries (ids to values, holders with tags). Forge's ForgeRegistries views are meant to be backed by these. */
package net.minecraft.core.registries;

import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

/**
 * Every registry here is a plain MappedRegistry, so an unknown id gives null for items, blocks and
 * entity types, where Minecraft's defaulted registries give air, air and pig.
 */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /** SOUND_EVENT */
    public static final Registry<SoundEvent> f_256894_ = new MappedRegistry<>(Registries.f_256840_);
    /** MOB_EFFECT */
    public static final Registry<MobEffect> f_256974_ = new MappedRegistry<>(Registries.f_256929_);
    /** ITEM */
    public static final Registry<Item> f_257033_ = new MappedRegistry<>(Registries.f_256913_);
    /** ENTITY_TYPE */
    public static final Registry<EntityType<?>> f_256780_ = new MappedRegistry<>(Registries.f_256939_);
    /** PARTICLE_TYPE */
    public static final Registry<ParticleType<?>> f_257034_ = new MappedRegistry<>(Registries.f_256890_);
    /** BLOCK */
    public static final Registry<net.minecraft.world.level.block.Block> f_256975_ = new MappedRegistry<>(Registries.f_256747_);

    private static final Map<ResourceLocation, Registry<?>> BY_NAME = Map.of(
            Registries.f_256840_.m_135782_(), f_256894_,
            Registries.f_256929_.m_135782_(), f_256974_,
            Registries.f_256913_.m_135782_(), f_257033_,
            Registries.f_256939_.m_135782_(), f_256780_,
            Registries.f_256890_.m_135782_(), f_257034_,
            Registries.f_256747_.m_135782_(), f_256975_);

    /**
     * Host helper: Forge's registry of the same name calls this for each registration, so the
     * values registered through Forge (as in the real game, where Forge's registries are backed by
     * these) have their ids, holders and tags here too. A registry name not listed here is ignored.
     */
    @SuppressWarnings("unchecked")
    public static void registerMirror(ResourceLocation registryName, ResourceLocation id, Object value) {
        Registry<?> registry = BY_NAME.get(registryName);
        if (registry != null) {
            ((MappedRegistry<Object>) registry).register(id, value);
        }
    }
}
