/* Stand-in for Forge 47 (not Forge): net.minecraftforge.fml.loading.moddiscovery.ModInfo (mod id and version from the mod metadata). */
package net.minecraftforge.fml.loading.moddiscovery;

import net.minecraftforge.forgespi.language.IModInfo;

public class ModInfo implements IModInfo {
    private final String modId;
    private final ModVersion version;

    ModInfo(ModFileInfo owner, String modId, String version) {
        this.modId = modId;
        this.version = new ModVersion(version);
    }

    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public ModVersion getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return modId + "@" + version;
    }
}
