/* Stand-in for Forge 47 (not Forge): net.minecraftforge.registries.RegisterEvent, posted on every mod bus once per registry by ModLoader. */
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) {
        this.registry = registry;
    }

    /**
     * Forge's also offers getRegistryKey and register helpers.
     */
    public IForgeRegistry<?> getForgeRegistry() {
        return registry;
    }
}
