/* Stand-in for Touhou Little Maid (not the mod): com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid, the maid: a tamable, owned creature (the class this mod finds by name), and its entity type. */
package com.github.tartaricacid.touhoulittlemaid.entity.passive;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class EntityMaid extends TamableAnimal {
    /** Host-only: the maid's entity type, touhou_little_maid:maid. */
    public static final EntityType<EntityMaid> TYPE = new EntityType<>(
            new ResourceLocation("touhou_little_maid", "maid"), EntityMaid::new, MobCategory.CREATURE, 0.6F, 1.5F);

    public EntityMaid(EntityType<? extends EntityMaid> type, Level level) {
        super(type, level);
    }
}
