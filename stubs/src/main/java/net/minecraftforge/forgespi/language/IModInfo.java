/* Stand-in for Forge 47 (not Forge): net.minecraftforge.forgespi.language.IModInfo, the mod id and version of a loaded mod.
 * getVersion() returns a plain version whose toString() is the version text (Forge's returns Maven's ArtifactVersion, which callers here only print). */
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();

    ModVersion getVersion();

    /** A version as written in the mod's metadata, e.g. {@code 1.20.1-3.16.2}. */
    record ModVersion(String text) {
        @Override
        public String toString() {
            return text;
        }
    }
}
