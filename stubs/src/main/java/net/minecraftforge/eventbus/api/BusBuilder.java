/* Stand-in for Forge 47 EventBus (not Forge): net.minecraftforge.eventbus.api.BusBuilder, builds a plain bus. */
package net.minecraftforge.eventbus.api;

import net.minecraftforge.eventbus.EventBus;

public final class BusBuilder {
    private BusBuilder() {
    }

    public static BusBuilder builder() {
        return new BusBuilder();
    }

    public IEventBus build() {
        return new EventBus();
    }
}
