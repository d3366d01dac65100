/* Stand-in for Forge 47 (not Forge): net.minecraftforge.fml.ModList, the loaded mods (the host's LoadingModList, one container per mod). */
package net.minecraftforge.fml;

import java.util.Optional;

import net.minecraftforge.fml.loading.LoadingModList;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {
    }

    /**
     * Never null here, while Forge's ModList.get() is null until the mod list is built.
     */
    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        LoadingModList mods = LoadingModList.get();
        return mods != null && mods.getModFileById(modId) != null;
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return ModLoader.get().containers().stream().filter(c -> c.getModId().equals(modId)).findFirst();
    }
}
