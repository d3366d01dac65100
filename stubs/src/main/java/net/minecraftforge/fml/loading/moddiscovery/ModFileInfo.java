/* Stand-in for Forge 47 (not Forge): net.minecraftforge.fml.loading.moddiscovery.ModFileInfo, a mod file and the mods it holds. */
package net.minecraftforge.fml.loading.moddiscovery;

import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.forgespi.language.IModInfo;

public class ModFileInfo {
    private final ModFile file;
    private final List<IModInfo> mods;

    /** Host: a mod file (folder or jar of classes) holding one mod with this id and version. */
    public ModFileInfo(Path path, String modId, String version) {
        this.file = new ModFile(path);
        this.mods = List.of(new ModInfo(this, modId, version));
    }

    public ModFile getFile() {
        return file;
    }

    public List<IModInfo> getMods() {
        return mods;
    }

    @Override
    public String toString() {
        return mods + " in " + file;
    }
}
