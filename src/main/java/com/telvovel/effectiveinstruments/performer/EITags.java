package com.telvovel.effectiveinstruments.performer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

/**
 * The datapack entity-type tags that define the generic performer roster
 * ({@code data/effectiveinstruments/tags/entity_types/<name>.json}). Every test is a live tag read,
 * never cached, so a {@code /reload} takes effect on the next call.
 */
public final class EITags {

    /** Never a performer; wins over every other tag. */
    public static final TagKey<EntityType<?>> NEVER_PERFORMER = tag("never_performer");
    /** Hostile bard, resolved only while {@code npcs.enemyBards} is on. */
    public static final TagKey<EntityType<?>> ENEMY_BARD = tag("enemy_bard");
    /** Owned creature performing as a proxy for its owner. */
    public static final TagKey<EntityType<?>> PLAYER_PROXY_OWNER = tag("player_proxy_owner");
    /** Tag-forced performer; owner-anchored when it has an owner. */
    public static final TagKey<EntityType<?>> FORCE_PERFORMER = tag("force_performer");

    /** Whether {@code type} is in {@code tag} right now; false while tags are not bound. */
    public static boolean is(EntityType<?> type, TagKey<EntityType<?>> tag) {
        return type.m_204039_(tag);
    }

    private static TagKey<EntityType<?>> tag(String path) {
        return TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("effectiveinstruments", path));
    }

    private EITags() {}
}
