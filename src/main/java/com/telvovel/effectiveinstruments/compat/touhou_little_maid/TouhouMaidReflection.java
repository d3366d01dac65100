/*
 * Resolves the maid class eagerly in a static initialiser and keeps the result for the life of the
 * class, so isMaid costs one null check and one isInstance call. Unlike IronsSpellbooksReflection,
 * it does not consult ModList: a failed lookup is the only sign that the mod is absent.
 */
package com.telvovel.effectiveinstruments.compat.touhou_little_maid;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

/**
 * Recognises Touhou Little Maid's maid entity by reflection, without linking any of its classes.
 * The maid class is looked up by name once; when Touhou Little Maid is absent the class is not
 * found and nothing is a maid.
 */
public final class TouhouMaidReflection {
    /**
     * Not read in this class; TouhouMaidCompat uses it for its ModList check.
     */
    static final String MOD_ID = "touhou_little_maid";
    static final String MAID_CLASS = "com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid";

    /** The maid class; null when Touhou Little Maid is absent. */
    @Nullable
    private static final Class<?> MAID = find();

    /** True when {@code entity} is a Touhou Little Maid maid (or of a subclass of it). Cheap. */
    public static boolean isMaid(@Nullable LivingEntity entity) {
        // isInstance is false for null, so a null entity is never a maid.
        return MAID != null && MAID.isInstance(entity);
    }

    @Nullable
    private static Class<?> find() {
        try {
            // Through the loader that holds the mods' classes, without initialising the class.
            return Class.forName(MAID_CLASS, false, TouhouMaidReflection.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            // A missing class and an unlinkable one both leave MAID null, and the lookup is never
            // retried.
            return null;
        }
    }

    private TouhouMaidReflection() {
    }
}
