/*
 * Tests entities against Iron's MagicSummon type, which is looked up by name on first use and
 * cached. summonType resolves once and stores null when the mod is not loaded or the class cannot
 * be linked. Both public tests answer false whenever the cached type is null.
 */
package com.telvovel.effectiveinstruments.compat.irons_spellbooks;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.ModList;

/**
 * Recognises Iron's Spells 'n Spellbooks magic summons by reflection, without linking any of its
 * classes, so callers stay safe when the mod is absent. The marker type is looked up once; when the
 * mod or the type is missing nothing is a summon.
 */
public final class IronsSpellbooksReflection {
    static final String MOD_ID = "irons_spellbooks";
    static final String MAGIC_SUMMON = "io.redspace.ironsspellbooks.entity.mobs.MagicSummon";

    /**
     * Cached lookup result; null means either not resolved yet or unavailable, and resolved tells
     * which.
     */
    private static volatile Class<?> summonType;
    /**
     * Written after summonType, so a thread that reads true also sees the stored type. Threads
     * racing on the first call may each resolve, but they store the same result.
     */
    private static volatile boolean resolved;

    /** True when {@code e} is one of Iron's magic summons. */
    public static boolean isMagicSummon(@Nullable LivingEntity e) {
        return isMagicSummonEntity(e);
    }

    /** The same test for any entity (a leaving entity need not be living). */
    public static boolean isMagicSummonEntity(@Nullable Entity e) {
        Class<?> c = summonType();
        // Class.isInstance answers false for null, so a null entity is never a summon.
        return c != null && c.isInstance(e);
    }

    @Nullable
    private static Class<?> summonType() {
        if (!resolved) {
            Class<?> c = null;
            // The ModList check comes first, so no class is looked up by name while Iron's is not
            // loaded.
            if (ModList.get().isLoaded(MOD_ID)) {
                try {
                    // Passing false loads the type without running its static initialisers; this
                    // class's own loader is the one that sees the mods' classes.
                    c = Class.forName(MAGIC_SUMMON, false, IronsSpellbooksReflection.class.getClassLoader());
                } catch (ClassNotFoundException | LinkageError e) {
                    // A missing class, or one that fails to link, leaves no summon type. The
                    // failure is cached like a success and never retried.
                    c = null;
                }
            }
            summonType = c;
            resolved = true;
        }
        return summonType;
    }

    private IronsSpellbooksReflection() {
    }
}
