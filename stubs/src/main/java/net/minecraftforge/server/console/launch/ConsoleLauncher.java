/* Stand-in for the Forge launcher and the dedicated server's start (not Forge): the console's main class. As Forge's launcher does,
 * it boots Mixin with a host service, discovers the mods (the mod and the stand-in mods, each mapped to the folder that holds its
 * classes), adds the mixin configs named by the mod's manifest (MixinConfigs), moves Mixin to its DEFAULT phase and runs the game
 * layer (the console host, the stand-ins and the mod) in a class loader that passes every class through Mixin's transformer.
 * Arguments: [run folder] (default "run"). Lines are read from standard input; what players and the log see goes to standard out. */
package net.minecraftforge.server.console.launch;

import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class ConsoleLauncher {
    private static final String DISCOVERY = "net.minecraftforge.server.console.ModDiscovery";
    private static final String CONSOLE = "net.minecraftforge.server.console.DedicatedServerConsole";

    private ConsoleLauncher() {
    }

    public static void main(String[] args) throws Exception {
        Path runDir = Paths.get(args.length > 0 ? args[0] : "run");
        int code = (Integer) call(isolatedLibraries(), ConsoleLauncher.class.getName(), "launch",
                new Class<?>[] {Path.class, InputStream.class, PrintStream.class}, runDir, System.in, System.out);
        System.out.flush();
        if (code != 0) System.exit(code);
    }

    /**
     * The launcher's own layer: the class path it was started with (Mixin, ASM, slf4j and the other libraries, the build's
     * classes) over the JDK only, so a host JVM's own libraries (Maven's slf4j under exec:java) are not used.
     */
    private static ClassLoader isolatedLibraries() throws Exception {
        List<URL> urls = new java.util.ArrayList<>();
        if (ConsoleLauncher.class.getClassLoader() instanceof java.net.URLClassLoader ucl) {
            urls.addAll(List.of(ucl.getURLs()));
        } else {
            for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
                if (!entry.isEmpty()) urls.add(Paths.get(entry).toUri().toURL());
            }
        }
        // The game layer is built on a plain URLClassLoader over the platform loader; Forge's
        // BootstrapLauncher and ModLauncher load the game through Java module layers instead.
        return new java.net.URLClassLoader("launcher", urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
    }

    /** Boots and runs the console on {@code in} until {@code quit} or end of input; returns the exit code. */
    public static int launch(Path runDir, InputStream in, PrintStream out) throws Exception {
        // The server log: INFO and up on standard out (mvn -q sets the same slf4j-simple property to error for its own log).
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", System.getProperty("console.logLevel", "info"));
        // Log lines go only to standard out through slf4j-simple, so no log file is written,
        // unlike the dedicated server, which also writes logs/latest.log.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        System.setProperty("org.slf4j.simpleLogger.showShortLogName", "false");
        System.setProperty("org.slf4j.simpleLogger.levelInBrackets", "true");
        System.setProperty("mixin.service", ConsoleMixinService.class.getName());
        System.setProperty("mixin.bootstrapService", ConsoleMixinBootstrap.class.getName());

        URL root = ConsoleLauncher.class.getProtectionDomain().getCodeSource().getLocation();
        TransformingClassLoader loader = new TransformingClassLoader(new URL[] {root}, ConsoleLauncher.class.getClassLoader());
        ConsoleMixinService.loader = loader;
        Thread.currentThread().setContextClassLoader(loader);

        MixinBootstrap.init();
        // Discovery (FML's, before any game class): the mod list, and the mixin configs of the mod's manifest.
        @SuppressWarnings("unchecked")
        List<String> configs = (List<String>) call(loader, DISCOVERY, "discover", new Class<?>[] {Path.class},
                Paths.get(root.toURI()));
        for (String config : configs) Mixins.addConfiguration(config);
        ConsoleMixinService service = (ConsoleMixinService) MixinService.getService();
        loader.enableTransformer(service.startDefaultPhase());

        Object code = call(loader, CONSOLE, "run", new Class<?>[] {Path.class, InputStream.class, PrintStream.class},
                runDir, in, out);
        return (Integer) code;
    }

    private static Object call(ClassLoader loader, String cls, String method, Class<?>[] types, Object... args) throws Exception {
        try {
            return Class.forName(cls, true, loader).getMethod(method, types).invoke(null, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Exception ex) throw ex;
            if (e.getCause() instanceof Error err) throw err;
            throw e;
        }
    }
}
