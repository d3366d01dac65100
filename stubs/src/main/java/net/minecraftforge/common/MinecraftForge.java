/* Stand-in for Forge 47 (not Forge): net.minecraftforge.common.MinecraftForge, the game event bus. */
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The FORGE bus: game events (ticks, entities, players, server lifecycle, commands). */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private MinecraftForge() {
    }
}
