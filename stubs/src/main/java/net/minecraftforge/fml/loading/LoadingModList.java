/* Stand-in for Forge 47 (not Forge): net.minecraftforge.fml.loading.LoadingModList, the mods found before loading (null until the host installs it). */
package net.minecraftforge.fml.loading;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

public class LoadingModList {
    private static LoadingModList INSTANCE;

    private final List<ModFileInfo> modFiles;

    private LoadingModList(List<ModFileInfo> modFiles) {
        this.modFiles = List.copyOf(modFiles);
    }

    /** Host: installs the mod list (in load order) before any mod class or mixin plugin runs. */
    public static synchronized LoadingModList install(List<ModFileInfo> modFiles) {
        INSTANCE = new LoadingModList(modFiles);
        return INSTANCE;
    }

    @Nullable
    public static LoadingModList get() {
        return INSTANCE;
    }

    public List<ModFileInfo> getModFiles() {
        return modFiles;
    }

    @Nullable
    public ModFileInfo getModFileById(String modId) {
        for (ModFileInfo file : modFiles) {
            for (IModInfo mod : file.getMods()) {
                if (mod.getModId().equals(modId)) return file;
            }
        }
        return null;
    }
}
