/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.registries.EntityRegistry, the entity types of the stand-in spells and summons (registered on first use). */
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.entity.mobs.SummonedZombie;
import io.redspace.ironsspellbooks.entity.spells.EarthquakeAoe;
import io.redspace.ironsspellbooks.entity.spells.HealingAoe;
import io.redspace.ironsspellbooks.entity.spells.poison_cloud.PoisonCloud;
import io.redspace.ironsspellbooks.entity.spells.poison_cloud.PoisonSplash;
import io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * Builds each spell and summon entity type eagerly as a static constant with an irons_spellbooks
 * id; init() is empty, so calling it only loads the class and runs these initializers.
 */
public final class EntityRegistry {
    public static final EntityType<HealingAoe> HEALING_AOE =
            new EntityType<>(id("healing_aoe"), HealingAoe::new, MobCategory.MISC, 1.0F, 0.8F);
    public static final EntityType<EarthquakeAoe> EARTHQUAKE_AOE =
            new EntityType<>(id("earthquake_aoe"), EarthquakeAoe::new, MobCategory.MISC, 1.0F, 0.8F);
    public static final EntityType<PoisonSplash> POISON_SPLASH =
            new EntityType<>(id("poison_splash"), PoisonSplash::new, MobCategory.MISC, 1.0F, 0.8F);
    public static final EntityType<PoisonCloud> POISON_CLOUD =
            new EntityType<>(id("poison_cloud"), PoisonCloud::new, MobCategory.MISC, 1.0F, 0.8F);
    public static final EntityType<TargetedAreaEntity> TARGET_AREA_ENTITY =
            new EntityType<>(id("target_area_entity"), TargetedAreaEntity::new, MobCategory.MISC, 1.0F, 0.1F);
    public static final EntityType<SummonedZombie> SUMMONED_ZOMBIE =
            new EntityType<>(id("summoned_zombie"), SummonedZombie::new, MobCategory.MONSTER, 0.6F, 1.95F);

    private static ResourceLocation id(String path) {
        return new ResourceLocation("irons_spellbooks", path);
    }

    /** Loads the class (registers the types). */
    public static void init() {
    }

    private EntityRegistry() {
    }
}
