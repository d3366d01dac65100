/* Stand-in for Forge 47 (not Forge): net.minecraftforge.fml.loading.FMLPaths, the game folder (the host's run folder) and its config folder. */
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    CONFIGDIR("config");

    private static Path gameDir = Paths.get(System.getProperty("forge.gameDir", "run")).toAbsolutePath();

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Host: the run folder (default: system property {@code forge.gameDir}, else {@code ./run}). */
    public static synchronized void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }

    /** The folder, created if missing. */
    public Path get() {
        Path p;
        synchronized (FMLPaths.class) {
            p = relative.isEmpty() ? gameDir : gameDir.resolve(relative);
        }
        try {
            Files.createDirectories(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p;
    }
}
