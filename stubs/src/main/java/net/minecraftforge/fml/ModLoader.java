/* Stand-in for Forge 47 (not Forge): net.minecraftforge.fml.ModLoader, the loader's part that the console host drives (plain names):
 * scan the mod files for @Mod and @Mod.EventBusSubscriber (ASM, without loading classes), construct each mod, register its subscribers
 * by bus and Dist, fill registries (RegisterEvent), load COMMON/CLIENT configs, then common and client setup. */
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static final ModLoader INSTANCE = new ModLoader();
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    private final List<ModContainer> containers = new CopyOnWriteArrayList<>();

    /** What the scan found in one class. */
    public record ScannedClass(String className, String modValue, String subscriberModId,
                               Mod.EventBusSubscriber.Bus bus, Set<Dist> dists) {}

    private ModLoader() {
    }

    public static ModLoader get() {
        return INSTANCE;
    }

    public List<ModContainer> containers() {
        return Collections.unmodifiableList(containers);
    }

    /**
     * Host, step 1: for each mod of the LoadingModList (in order) make a container, construct its @Mod class (public no-arg
     * constructor, loaded through {@code loader}) with the container active, then register its @Mod.EventBusSubscriber classes
     * whose {@code value} includes {@link FMLEnvironment#dist} (an empty modid means the mod of the file); then post RegisterEvent
     * for every registry on every mod bus, and load the COMMON and (on a client) CLIENT configs from {@link FMLPaths#CONFIGDIR}.
     */
    public void loadMods(ClassLoader loader) {
        LoadingModList list = LoadingModList.get();
        if (list == null) throw new IllegalStateException("LoadingModList.install(...) must run before loadMods");
        Map<Path, List<ScannedClass>> scans = new LinkedHashMap<>();
        Set<String> injected = new LinkedHashSet<>();
        for (ModFileInfo file : list.getModFiles()) {
            List<ScannedClass> scan = scans.computeIfAbsent(file.getFile().getFilePath(), p -> scan(file.getFile().root()));
            for (IModInfo info : file.getMods()) {
                ModContainer container = new ModContainer(info);
                containers.add(container);
                String modId = info.getModId();
                ModLoadingContext.get().setActiveContainer(container);
                // Mods are constructed one after another on the calling thread, in LoadingModList
                // order, while Forge constructs them in parallel.
                try {
                    for (ScannedClass c : scan) {
                        if (modId.equals(c.modValue())) {
                            container.modInstance = construct(load(c.className(), loader));
                        }
                    }
                    String firstMod = file.getMods().get(0).getModId();
                    for (ScannedClass c : scan) {
                        if (c.bus() == null) continue;
                        String owner = c.subscriberModId().isEmpty() ? firstMod : c.subscriberModId();
                        if (!owner.equals(modId) || !c.dists().contains(FMLEnvironment.dist)) continue;
                        if (!injected.add(c.className())) continue;
                        Class<?> cls = load(c.className(), loader);
                        if (c.bus() == Mod.EventBusSubscriber.Bus.MOD) {
                            container.getEventBus().register(cls);
                        } else {
                            MinecraftForge.EVENT_BUS.register(cls);
                        }
                    }
                } finally {
                    ModLoadingContext.get().setActiveContainer(null);
                }
            }
        }
        for (IForgeRegistry<?> registry : ForgeRegistries.all()) {
            postModEvent(new RegisterEvent(registry));
        }
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());
        }
    }

    /** Host, step 2: FMLCommonSetupEvent on every mod bus, then each mod's enqueued work. */
    public void commonSetup() {
        dispatchParallel(FMLCommonSetupEvent::new);
    }

    /** Host, step 3 (physical client only): FMLClientSetupEvent on every mod bus, then the enqueued work. */
    public void clientSetup() {
        if (FMLEnvironment.dist != Dist.CLIENT) return;
        dispatchParallel(FMLClientSetupEvent::new);
    }

    /**
     * Each mod runs in turn on the calling thread: it gets a fresh event, then its enqueued work
     * runs right away. Forge posts these events to mods in parallel on worker threads and runs the
     * enqueued work afterwards on the main thread.
     */
    private void dispatchParallel(java.util.function.Supplier<? extends ParallelDispatchEvent> factory) {
        for (ModContainer c : containers) {
            ParallelDispatchEvent event = factory.get();
            ModLoadingContext.get().setActiveContainer(c);
            try {
                c.getEventBus().post(event);
                event.runEnqueuedWork();
            } finally {
                ModLoadingContext.get().setActiveContainer(null);
            }
        }
    }

    /** Posts a mod-bus event (e.g. a client registration event) on every mod's bus, in mod order. */
    public void postModEvent(Event event) {
        for (ModContainer c : containers) {
            ModLoadingContext.get().setActiveContainer(c);
            try {
                c.getEventBus().post(event);
            } finally {
                ModLoadingContext.get().setActiveContainer(null);
            }
        }
    }

    private static Class<?> load(String name, ClassLoader loader) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Scanned class not loadable: " + name, e);
        }
    }

    private static Object construct(Class<?> cls) {
        try {
            var ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod class " + cls.getName(), e);
        }
    }

    /** Reads every class file under the root and keeps those carrying @Mod or @Mod.EventBusSubscriber. */
    public static List<ScannedClass> scan(Path root) {
        List<ScannedClass> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.sorted()::iterator) {
                if (!p.toString().endsWith(".class") || !Files.isRegularFile(p)) continue;
                ScannedClass c = scanClass(Files.readAllBytes(p));
                if (c != null) out.add(c);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    private static ScannedClass scanClass(byte[] bytes) {
        String[] name = new String[1];
        String[] modValue = new String[1];
        String[] subMod = {""};
        Mod.EventBusSubscriber.Bus[] bus = new Mod.EventBusSubscriber.Bus[1];
        Set<Dist> dists = new LinkedHashSet<>();
        boolean[] distGiven = {false};
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String n, String sig, String superName, String[] interfaces) {
                name[0] = n.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (MOD_DESC.equals(descriptor)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String n, Object value) {
                            if ("value".equals(n)) modValue[0] = (String) value;
                        }
                    };
                }
                if (SUBSCRIBER_DESC.equals(descriptor)) {
                    bus[0] = Mod.EventBusSubscriber.Bus.FORGE;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String n, Object value) {
                            if ("modid".equals(n)) subMod[0] = (String) value;
                        }

                        @Override
                        public void visitEnum(String n, String desc, String value) {
                            if ("bus".equals(n)) bus[0] = Mod.EventBusSubscriber.Bus.valueOf(value);
                        }

                        @Override
                        public AnnotationVisitor visitArray(String n) {
                            if (!"value".equals(n)) return null;
                            distGiven[0] = true;
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String ignored, String desc, String value) {
                                    dists.add(Dist.valueOf(value));
                                }
                            };
                        }
                    };
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        if (modValue[0] == null && bus[0] == null) return null;
        if (!distGiven[0]) {
            dists.add(Dist.CLIENT);
            dists.add(Dist.DEDICATED_SERVER);
        }
        return new ScannedClass(name[0], modValue[0], subMod[0], bus[0], dists);
    }
}
