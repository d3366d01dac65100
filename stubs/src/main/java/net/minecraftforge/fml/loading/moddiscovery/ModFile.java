/* Stand-in for Forge 47 (not Forge): net.minecraftforge.fml.loading.moddiscovery.ModFile, a mod's folder or jar of classes and resources. */
package net.minecraftforge.fml.loading.moddiscovery;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

public class ModFile {
    private final Path filePath;
    private Path root;

    /** @param filePath a directory of classes, or a jar */
    public ModFile(Path filePath) {
        this.filePath = filePath;
    }

    public Path getFilePath() {
        return filePath;
    }

    /** The root every resource path is resolved against: the directory itself, or the jar's file system root. */
    public synchronized Path root() {
        if (root == null) {
            if (Files.isDirectory(filePath)) {
                root = filePath;
            } else {
                try {
                    FileSystem fs = FileSystems.newFileSystem(filePath);
                    root = fs.getPath("/");
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return root;
    }

    /** The path of a resource inside the mod file, e.g. {@code a/b/C.class}; it may not exist. */
    public Path findResource(String... path) {
        Path p = root();
        for (String part : path) {
            p = p.resolve(part);
        }
        return p;
    }

    @Override
    public String toString() {
        return filePath.toString();
    }
}
