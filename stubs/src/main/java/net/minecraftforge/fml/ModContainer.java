/* Stand-in for Forge 47 (not Forge): net.minecraftforge.fml.ModContainer, one loaded mod with its own mod event bus. */
package net.minecraftforge.fml;

import javax.annotation.Nullable;

import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo modInfo;
    private final IEventBus eventBus = BusBuilder.builder().build();
    @Nullable
    Object modInstance;

    public ModContainer(IModInfo modInfo) {
        this.modInfo = modInfo;
    }

    public String getModId() {
        return modInfo.getModId();
    }

    public IModInfo getModInfo() {
        return modInfo;
    }

    /** The mod bus: lifecycle, registry and config events of this mod. */
    public IEventBus getEventBus() {
        return eventBus;
    }

    @Override
    public String toString() {
        return "ModContainer[" + getModId() + "]";
    }
}
