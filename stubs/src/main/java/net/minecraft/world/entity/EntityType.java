/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.entity.EntityType, only the members this mod, the stand-ins and the console host call. */
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    // The vanilla types the console summons (plain names: the mod never names them).
    public static final EntityType<Player> PLAYER = Builder.<Player>of(null, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("player");
    public static final EntityType<Zombie> ZOMBIE = Builder.of(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("zombie");
    public static final EntityType<Villager> VILLAGER = Builder.of(Villager::new, MobCategory.MISC).m_20699_(0.6F, 1.95F).m_20712_("villager");
    public static final EntityType<Wolf> WOLF = Builder.of(Wolf::new, MobCategory.CREATURE).m_20699_(0.6F, 0.85F).m_20712_("wolf");
    public static final EntityType<Cat> CAT = Builder.of(Cat::new, MobCategory.CREATURE).m_20699_(0.6F, 0.7F).m_20712_("cat");
    public static final EntityType<IronGolem> IRON_GOLEM = Builder.of(IronGolem::new, MobCategory.MISC).m_20699_(1.4F, 2.7F).m_20712_("iron_golem");
    public static final EntityType<Creeper> CREEPER = Builder.of(Creeper::new, MobCategory.MONSTER).m_20699_(0.6F, 1.7F).m_20712_("creeper");
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = Builder.of(LightningBolt::new, MobCategory.MISC).m_20699_(0.0F, 0.0F).m_20712_("lightning_bolt");
    public static final EntityType<Horse> HORSE = Builder.of(Horse::new, MobCategory.CREATURE).m_20699_(1.3964844F, 1.6F).m_20712_("horse");

    @Nullable private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    /** Host-only (vanilla and the stand-in mods): a type registered in the entity-type registry under {@code id}. */
    public EntityType(ResourceLocation id, @Nullable EntityFactory<T> factory, MobCategory category, float width, float height) {
        // The MobCategory argument is dropped here; the game keeps it for getCategory.
        this.factory = factory;
        this.width = width;
        this.height = height;
        // In this stub a type registers itself when it is built; in the game a built type is
        // registered separately through the registry.
        ForgeRegistries.ENTITY_TYPES.register(id, this);
    }

    /** getKey(type) */
    public static ResourceLocation m_20613_(EntityType<?> type) {
        return BuiltInRegistries.f_256780_.m_7981_(type);
    }

    /** byString(id) */
    public static java.util.Optional<EntityType<?>> m_20632_(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        return rl == null ? java.util.Optional.empty() : java.util.Optional.ofNullable(BuiltInRegistries.f_256780_.m_7745_(rl));
    }

    /** Host-only (the data-pack load): binds the entity-type tags on the entity-type registry, where is(tag) reads them. */
    public static void bindTags(java.util.Map<TagKey<EntityType<?>>, ? extends java.util.Collection<EntityType<?>>> tags) {
        ((net.minecraft.core.MappedRegistry<EntityType<?>>) BuiltInRegistries.f_256780_).bindTags(tags);
    }

    /** is(tag) */
    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return BuiltInRegistries.f_256780_.m_263177_(this).m_203656_(tag);
    }

    /** create(level): a new entity of this type, not yet added to the level. */
    @Nullable
    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    /** getDescriptionId */
    public String m_20675_() {
        ResourceLocation id = m_20613_(this);
        // The game names an unregistered type "entity.unregistered_sadface" instead.
        if (id == null) return "entity.unregistered";
        return "entity." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    /** getDescription */
    public Component m_20676_() {
        return Component.m_237115_(m_20675_());
    }

    /** getWidth */
    public float m_20678_() {
        return width;
    }

    /** getHeight */
    public float m_20679_() {
        return height;
    }

    @Override
    public String toString() {
        return String.valueOf(m_20613_(this));
    }

    /** Host-only: loads the class, registering the vanilla types above. */
    public static void bootstrap() {
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        /** create(type, level) */
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        @Nullable private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(@Nullable EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        /** of(factory, category) */
        public static <T extends Entity> Builder<T> of(@Nullable EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** sized(width, height) */
        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** build(id): the type, registered in the entity-type registry under id ("path" for vanilla, or "namespace:path"). */
        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(new ResourceLocation(id), factory, category, width, height);
        }
    }
}
