package com.telvovel.effectiveinstruments.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Reflection-free verification of hook targets against a target jar's actual
 * bytecode. Each requirement names a method (and optionally a call inside it)
 * and is checked against the real class file, yielding one clear reason line
 * for the first mismatch.
 * <p>
 * Static analysis only: the supplied loader must not initialize or load the
 * classes it inspects, so it is safe to run before guarded classes are touched.
 */
public final class HookSignatures {

    /** A call the enclosing method must make: any method invoke instruction matching owner, one of the names and desc. */
    public record Call(String owner, Set<String> names, String desc) {}

    /**
     * A hook target: the enclosing method must exist, and — if {@code call} is
     * non-null — contain an invoke instruction matching it. Give several
     * {@code names} when different versions of the target renamed the method but
     * kept the descriptor; the first match wins. Use {@link #method} /
     * {@link #callIn} for the common single-name case and build the record
     * directly for multi-name targets.
     */
    public record Requirement(String owner, Set<String> names, String desc, @Nullable Call call) {
        /** A single-name method target with no call requirement. */
        public static Requirement method(String owner, String name, String desc) {
            return new Requirement(owner, Set.of(name), desc, null);
        }

        /** A single-name method target that must contain a matching call. */
        public static Requirement callIn(String owner, String name, String desc, Call call) {
            return new Requirement(owner, Set.of(name), desc, call);
        }
    }

    /**
     * @return empty when every requirement is satisfied; otherwise a one-line
     *         reason describing the first mismatch (safe to log directly)
     */
    public static Optional<String> verify(List<Requirement> requirements, Function<String, ClassNode> loader) {
        for (Requirement r : requirements) {
            ClassNode node;
            try {
                // The loader may throw, for example the UncheckedIOException from modFileReader.
                // Any throwable becomes a reason line instead of escaping.
                node = loader.apply(r.owner());
            } catch (Throwable t) {
                return Optional.of(r.owner() + ": unreadable (" + t + ")");
            }
            // A null node means the mod or class is absent. It is reported, not thrown.
            if (node == null) return Optional.of(r.owner() + ": class not found");

            MethodNode method = null;
            for (MethodNode m : node.methods) {
                // Both name and descriptor must match, so an overload with the same name but
                // another descriptor never counts. Methods are scanned in class-file order and the
                // first match wins.
                if (r.names().contains(m.name) && r.desc().equals(m.desc)) { method = m; break; }
            }
            if (method == null) {
                return Optional.of(r.owner() + "." + r.names() + r.desc() + ": method missing");
            }
            // The call is searched only inside the matched method, not anywhere in the class.
            if (r.call() != null && !containsCall(method, r.call())) {
                return Optional.of(r.owner() + "." + method.name + ": call "
                        + r.call().owner() + "." + r.call().names() + r.call().desc() + " missing");
            }
        }
        // An empty requirement list always passes.
        return Optional.empty();
    }

    /**
     * Returns a loader that reads a class (JVM internal name, {@code a/b/C})
     * from the named mod's jar without loading it, or {@code null} when the mod
     * is absent or the class isn't in it.
     *
     * @param modId the Forge mod id owning the target jar
     */
    public static Function<String, ClassNode> modFileReader(String modId) {
        return internalName -> {
            // Looked up on every call rather than when the loader is built. A missing mod list or
            // mod reads as class not found.
            LoadingModList mods = LoadingModList.get();
            ModFileInfo info = mods == null ? null : mods.getModFileById(modId);
            if (info == null) return null;
            Path path = info.getFile().findResource(internalName + ".class");
            // Directories and missing entries both yield null, not an exception.
            if (path == null || !Files.isRegularFile(path)) return null;
            byte[] bytes;
            try {
                bytes = Files.readAllBytes(path);
            } catch (IOException e) {
                // Function cannot throw checked exceptions. verify reports this as "unreadable".
                throw new UncheckedIOException(e);
            }
            ClassNode node = new ClassNode();
            ClassReader reader = new ClassReader(bytes);
            // Keep code so containsCall can inspect instructions; frames aren't needed.
            reader.accept(node, ClassReader.SKIP_FRAMES);
            return node;
        };
    }

    private static boolean containsCall(MethodNode method, Call call) {
        // A method with no instruction list can never satisfy a call requirement.
        if (method.instructions == null) return false;
        for (AbstractInsnNode insn : method.instructions) {
            // Only MethodInsnNode is matched, so invokedynamic call sites never count. The owner
            // must equal the internal name written in the instruction exactly.
            if (insn instanceof MethodInsnNode m
                    && m.owner.equals(call.owner())
                    && call.names().contains(m.name)
                    && m.desc.equals(call.desc())) {
                return true;
            }
        }
        return false;
    }

    private HookSignatures() {}
}
