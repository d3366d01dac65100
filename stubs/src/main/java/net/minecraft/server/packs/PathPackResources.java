/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.server.packs.PathPackResources, a pack read from a folder or from the root of a jar's file system. */
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public class PathPackResources implements PackResources {
    private final String name;
    private final Path root;

    /** (name, root, isBuiltin) as Minecraft; root holds assets/ and data/. */
    public PathPackResources(String name, Path root, boolean isBuiltin) {
        // isBuiltin is dropped here, whereas Minecraft's pack keeps it and reports it from
        // isBuiltin().
        this.name = name;
        this.root = root;
    }

    @Override
    public String m_5542_() {
        return name;
    }

    @Nullable
    @Override
    public IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location) {
        Path file = root.resolve(type.m_10305_()).resolve(location.m_135827_()).resolve(location.m_135815_());
        return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }

    @Override
    public Set<String> m_5698_(PackType type) {
        Set<String> out = new TreeSet<>();
        Path dir = root.resolve(type.m_10305_());
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> s = Files.list(dir)) {
            s.filter(Files::isDirectory).forEach(p -> {
                String ns = p.getFileName().toString().replace("/", "");
                // A folder whose name is not a valid namespace is skipped silently here, whereas
                // Minecraft logs a warning for each one.
                if (ResourceLocation.m_135843_(ns)) out.add(ns);
            });
        } catch (IOException e) {
            // A listing error throws here, whereas Minecraft logs it and returns the namespaces
            // collected so far.
            throw new UncheckedIOException(e);
        }
        return out;
    }

    @Override
    public Map<ResourceLocation, IoSupplier<InputStream>> listResources(PackType type, String namespace, String prefix) {
        Map<ResourceLocation, IoSupplier<InputStream>> out = new TreeMap<>();
        Path nsDir = root.resolve(type.m_10305_()).resolve(namespace);
        Path dir = nsDir.resolve(prefix);
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> s = Files.walk(dir)) {
            s.filter(Files::isRegularFile).forEach(file -> {
                StringBuilder path = new StringBuilder();
                for (Path part : nsDir.relativize(file)) {
                    if (path.length() > 0) path.append('/');
                    path.append(part.toString().replace("/", ""));
                }
                ResourceLocation rl = ResourceLocation.m_135820_(namespace + ":" + path);
                if (rl != null) out.put(rl, () -> Files.newInputStream(file));
                else org.slf4j.LoggerFactory.getLogger("Minecraft").error("Invalid path in pack: {}:{}, ignoring", namespace, path);
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    @Override
    public String toString() {
        return name + " (" + root + ")";
    }
}
