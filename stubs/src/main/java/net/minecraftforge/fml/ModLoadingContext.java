/* Stand-in for Forge 47 (not Forge): net.minecraftforge.fml.ModLoadingContext, the mod being constructed and its config registration. */
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    /**
     * One instance is shared by all threads, unlike Forge, which keeps a separate
     * ModLoadingContext for each thread.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private ModContainer activeContainer;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public ModContainer getActiveContainer() {
        if (activeContainer == null) {
            throw new IllegalStateException("No mod is being loaded: ModLoadingContext is only valid during mod construction");
        }
        return activeContainer;
    }

    /** Host (ModLoader): the container whose @Mod class is being constructed, or null. */
    public void setActiveContainer(ModContainer container) {
        this.activeContainer = container;
    }

    /** Default file name {@code <modid>-<client|common|server>.toml}. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        ConfigTracker.INSTANCE.trackConfig(new ModConfig(type, spec, getActiveContainer()));
    }
}
