/*
 * Hooks TouhouMaidEventHandler onto the Forge bus at init, behind a ModList check, so an absent
 * mod leaves the bus untouched.
 */
package com.telvovel.effectiveinstruments.compat.touhou_little_maid;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;

/** Joins the Touhou Little Maid compat to the Forge bus when that mod is loaded. */
public final class TouhouMaidCompat {

    /** Registers {@link TouhouMaidEventHandler} (static handlers) on the Forge bus if Touhou Little Maid is loaded. */
    public static void init() {
        if (ModList.get().isLoaded(TouhouMaidReflection.MOD_ID)) {
            // Registering the class binds only its static subscriber methods.
            MinecraftForge.EVENT_BUS.register(TouhouMaidEventHandler.class);
        }
    }

    private TouhouMaidCompat() {
    }
}
