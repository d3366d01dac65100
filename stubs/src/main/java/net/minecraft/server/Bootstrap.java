/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.server.Bootstrap, fills the built-in registries with the vanilla entries the stand-ins have (effects, items, entity types). */
package net.minecraft.server;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;

public final class Bootstrap {
    private static volatile boolean isBootstrapped;

    private Bootstrap() {}

    /** bootStrap: runs once, before anything reads the registries. */
    public static void m_135870_() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        // Minecraft's bootStrap also freezes the built-in registries; this one does not.
        MobEffects.bootstrap();
        Items.bootstrap();
        net.minecraft.world.level.block.Blocks.bootstrap();
        EntityType.bootstrap();
    }
}
