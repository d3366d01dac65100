/* Stand-in for the Forge launcher (not Forge; cpw.mods.modlauncher's TransformingClassLoader): the class loader of the game layer.
 * Every class found in the mod/stand-in roots is defined here (child first), passed through Mixin's transformer once the
 * launcher has moved Mixin to its DEFAULT phase; libraries (Mixin, ASM, Gson...) and this launch package come from the parent.
 * Classes of the host layer (FML's loading package, forgespi, the console host) are defined here too but never transformed,
 * as FML's own loader classes are not (so the mod list exists before Mixin selects its configs). */
package net.minecraftforge.server.console.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class TransformingClassLoader extends URLClassLoader {
    static {
        ClassLoader.registerAsParallelCapable();
    }

    private static final String LAUNCH_PACKAGE = "net.minecraftforge.server.console.launch.";
    /** Host layer: defined here, never transformed. */
    private static final String[] UNTRANSFORMED = {
            "net.minecraftforge.fml.loading.", "net.minecraftforge.forgespi.", "net.minecraftforge.server.console."};

    private final Set<String> defined = ConcurrentHashMap.newKeySet();
    private volatile IMixinTransformer transformer;

    public TransformingClassLoader(URL[] roots, ClassLoader parent) {
        super("game", roots, parent);
    }

    /** From now on every game-layer class goes through Mixin (the launcher calls it once Mixin is in its DEFAULT phase). */
    void enableTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    boolean isDefined(String className) {
        return defined.contains(className);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.startsWith(LAUNCH_PACKAGE) || name.startsWith("java.")) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                URL own = findResource(name.replace('.', '/') + ".class");
                if (own == null) return super.loadClass(name, resolve);
                c = define(name, own);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private Class<?> define(String name, URL url) throws ClassNotFoundException {
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        IMixinTransformer t = transformer;
        if (t != null && !untransformed(name)) {
            // Mixin's is the only transformer run; ModLauncher's loader also runs its other
            // transformation services, such as Forge's access transformers and coremods.
            bytes = t.transformClassBytes(name, name, bytes);
        }
        defined.add(name);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            String pkg = name.substring(0, dot);
            if (getDefinedPackage(pkg) == null) {
                try {
                    definePackage(pkg, null, null, null, null, null, null, null);
                } catch (IllegalArgumentException alreadyDefined) {
                    // defined by a parallel load
                }
            }
        }
        // With no protection domain given, game-layer classes get a null code source, unlike
        // ModLauncher's loader, which defines them with their jar's code source.
        return defineClass(name, bytes, 0, bytes.length);
    }

    private static boolean untransformed(String name) {
        for (String p : UNTRANSFORMED) {
            if (name.startsWith(p)) return true;
        }
        return false;
    }

    /** The untransformed bytes of a class (the bytecode provider's source), from this loader's resources. */
    byte[] classBytes(String name) throws IOException {
        String path = name.replace('.', '/') + ".class";
        try (InputStream in = getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
