/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.server.packs.resources.MultiPackResourceManager, a resource manager over a stack of packs (later packs win). The host builds it over the classpath roots (the mod's and the stand-in mods' assets/ and data/) plus any world data-pack folders. */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;

public class MultiPackResourceManager implements ResourceManager, AutoCloseable {
    private final PackType type;
    private final List<PackResources> packs;

    /** packs: bottom first; a file in a later pack hides the same file in an earlier one. */
    public MultiPackResourceManager(PackType type, List<PackResources> packs) {
        // pack.mcmeta is never read, so a pack's filter section hides nothing in lower packs,
        // unlike Minecraft's manager.
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    /**
     * Host helper: the packs found on the classpath (each classpath root holding {@code assets/} or
     * {@code data/}: the mod's resources and the stand-in mods'; a folder root is Forge's
     * "mod_resources", a jar is named after its file), then {@code extraPackRoots} (world data packs:
     * folders holding data/ or assets/) on top, in the order given.
     */
    public static MultiPackResourceManager fromClasspath(PackType type, List<Path> extraPackRoots) {
        List<PackResources> packs = new ArrayList<>();
        for (Path root : classpathRoots(type)) {
            String name = Files.isDirectory(root) && root.getFileSystem() == FileSystems.getDefault()
                    ? "mod_resources" : jarName(root);
            packs.add(new PathPackResources(name, root, true));
        }
        for (Path extra : extraPackRoots) {
            packs.add(new PathPackResources("file/" + extra.getFileName(), extra, false));
        }
        return new MultiPackResourceManager(type, packs);
    }

    private static String jarName(Path root) {
        String s = root.getFileSystem().toString();
        int slash = Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\'));
        s = slash >= 0 ? s.substring(slash + 1) : s;
        return s.endsWith(".jar") ? s.substring(0, s.length() - 4) : s;
    }

    private static Set<Path> classpathRoots(PackType type) {
        Set<Path> roots = new LinkedHashSet<>();
        String dir = type.m_10305_();
        try {
            ClassLoader cl = MultiPackResourceManager.class.getClassLoader();
            Enumeration<URL> urls = cl.getResources(dir);
            while (urls.hasMoreElements()) {
                Path root = rootOf(urls.nextElement().toURI(), dir);
                if (root != null) roots.add(root);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot list classpath packs", e);
        }
        for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            Path p = Paths.get(entry).toAbsolutePath().normalize();
            if (Files.isDirectory(p)) {
                if (Files.isDirectory(p.resolve(dir))) roots.add(p);
            } else if (entry.endsWith(".jar") && Files.isRegularFile(p)) {
                Path root = jarRoot(p.toUri());
                if (root != null && Files.isDirectory(root.resolve(dir))) roots.add(root);
            }
        }
        return roots;
    }

    private static Path rootOf(URI uri, String dir) {
        if ("file".equals(uri.getScheme())) {
            return Paths.get(uri).getParent().toAbsolutePath().normalize();
        }
        if ("jar".equals(uri.getScheme())) {
            String s = uri.toString();
            String jar = s.substring("jar:".length(), s.indexOf("!/"));
            return jarRoot(URI.create(jar));
        }
        return null;
    }

    private static Path jarRoot(URI jarFile) {
        URI uri = URI.create("jar:" + jarFile);
        FileSystem fs;
        try {
            fs = FileSystems.newFileSystem(uri, Collections.emptyMap());
        } catch (FileSystemAlreadyExistsException e) {
            fs = FileSystems.getFileSystem(uri);
        } catch (IOException e) {
            return null;
        }
        return fs.getPath("/");
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation location) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            PackResources pack = packs.get(i);
            IoSupplier<InputStream> s = pack.m_214146_(type, location);
            if (s != null) return Optional.of(new Resource(pack, s));
        }
        return Optional.empty();
    }

    @Override
    public Set<String> m_7187_() {
        Set<String> out = new TreeSet<>();
        for (PackResources p : packs) out.addAll(p.m_5698_(type));
        return out;
    }

    @Override
    public List<Resource> m_213829_(ResourceLocation location) {
        List<Resource> out = new ArrayList<>();
        for (PackResources pack : packs) {
            IoSupplier<InputStream> s = pack.m_214146_(type, location);
            if (s != null) out.add(new Resource(pack, s));
        }
        return out;
    }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String prefix, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        for (PackResources pack : packs) {
            for (String ns : pack.m_5698_(type)) {
                pack.listResources(type, ns, prefix).forEach((rl, s) -> {
                    if (filter.test(rl)) out.put(rl, new Resource(pack, s));
                });
            }
        }
        return out;
    }

    @Override
    public Map<ResourceLocation, List<Resource>> m_214160_(String prefix, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> out = new TreeMap<>();
        for (PackResources pack : packs) {
            for (String ns : pack.m_5698_(type)) {
                pack.listResources(type, ns, prefix).forEach((rl, s) -> {
                    if (filter.test(rl)) out.computeIfAbsent(rl, k -> new ArrayList<>()).add(new Resource(pack, s));
                });
            }
        }
        return out;
    }

    @Override
    public void close() {
        packs.forEach(PackResources::close);
    }
}
