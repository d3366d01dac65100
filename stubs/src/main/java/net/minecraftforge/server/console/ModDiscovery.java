/* Stand-in for Forge 47's mod discovery (not Forge; FML's ModDiscoverer as the console host runs it): the mods folder of this console
 * is the build's classes folder, which holds the mod (its META-INF/mods.toml and MANIFEST.MF) and the stand-in mods' classes.
 * Runs in the host layer before any game class loads, so the mod list exists when Mixin's config plugins ask for it. */
package net.minecraftforge.server.console;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Manifest;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;

public final class ModDiscovery {
    /** The stand-in mods found beside the mod (id, version), in the order the mod's dependencies load them (the mod comes after). */
    private static final String[][] STAND_IN_MODS = {
            {"genshinstrument", "1.20.1-4.0.3"},
            {"evenmoreinstruments", "1.20.1-2.3"},
            {"immersive_melodies", "1.20.1-0.3.0"},
            {"irons_spellbooks", "1.20.1-3.16.3"},
            {"touhou_little_maid", "1.20.1-1.1.8"},
    };

    private ModDiscovery() {
    }

    /**
     * Installs the LoadingModList (the stand-in mods, then the mod read from {@code root}/META-INF/mods.toml; each mapped to
     * {@code root}, where its classes are) and returns the mixin configs the mod's manifest lists under {@code MixinConfigs}.
     */
    public static List<String> discover(Path root) throws IOException {
        List<ModFileInfo> files = new ArrayList<>();
        for (String[] mod : STAND_IN_MODS) files.add(new ModFileInfo(root, mod[0], mod[1]));
        Path modsToml = root.resolve("META-INF/mods.toml");
        try (InputStream in = Files.newInputStream(modsToml)) {
            Config toml = new TomlParser().parse(in);
            List<Config> mods = toml.get("mods");
            for (Config mod : mods) {
                // Only modId and version are read here; FML also reads and checks modLoader,
                // loaderVersion and dependencies.
                files.add(new ModFileInfo(root, mod.get("modId"), mod.get("version")));
            }
        }
        LoadingModList.install(files);

        List<String> configs = new ArrayList<>();
        Path manifest = root.resolve("META-INF/MANIFEST.MF");
        if (Files.isRegularFile(manifest)) {
            try (InputStream in = Files.newInputStream(manifest)) {
                String value = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                if (value != null) {
                    for (String c : value.split(",")) {
                        if (!c.isBlank()) configs.add(c.trim());
                    }
                }
            }
        }
        return configs;
    }
}
