/*
 * Checks HookSignatures.verify against the bytecode of a class compiled during the test. javac
 * writes demo/Target into a temporary directory, ASM parses it into a ClassNode, and a loader
 * function serves that node by internal name. Each verify call takes a list of Requirements and
 * returns empty when all of them hold, or else one message saying what failed.
 */
package com.telvovel.effectiveinstruments.util;

import com.telvovel.effectiveinstruments.util.HookSignatures.Call;
import com.telvovel.effectiveinstruments.util.HookSignatures.Requirement;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

import javax.tools.ToolProvider;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.*;

class HookSignaturesTest {

    @Test
    void verifiesMethodsAndCallsAgainstARealClassFile(@TempDir Path dir) throws Exception {
        Path src = dir.resolve("demo/Target.java");
        Files.createDirectories(src.getParent());
        Files.writeString(src, "package demo; public class Target {"
                + " public void tick() { helper(1); }"
                + " public void tick(int x) {}"
                + " static int helper(int v) { return v; } }");
        // This needs a JDK: getSystemJavaCompiler returns null on a runtime without a compiler,
        // and exit code 0 means the source compiled.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), src.toString()));
        byte[] bytes = Files.readAllBytes(dir.resolve("demo/Target.class"));
        // Any other name returns null, which verify reports as "class not found". Each call parses
        // a fresh ClassNode.
        Function<String, ClassNode> loader = name -> {
            if (!name.equals("demo/Target")) return null;
            ClassNode node = new ClassNode();
            new ClassReader(bytes).accept(node, ClassReader.SKIP_FRAMES);
            return node;
        };
        // The call to look for: owner, accepted names and descriptor (I)I, which matches helper(1)
        // inside tick().
        Call helper = new Call("demo/Target", Set.of("helper"), "(I)I");

        // The second requirement lists two names and passes because tick(I)V exists under one of
        // them.
        assertEquals(Optional.empty(), HookSignatures.verify(List.of(
                Requirement.callIn("demo/Target", "tick", "()V", helper),
                new Requirement("demo/Target", Set.of("m_8119_", "tick"), "(I)V", null)), loader));
        // tick(int) exists but never calls helper, so the call is reported missing.
        assertEquals(Optional.of("demo/Target.tick: call demo/Target.[helper](I)I missing"),
                HookSignatures.verify(List.of(Requirement.callIn("demo/Target", "tick", "(I)V", helper)), loader));
        assertEquals(Optional.of("demo/Target.[tick](J)V: method missing"),
                HookSignatures.verify(List.of(Requirement.method("demo/Target", "tick", "(J)V")), loader));
        assertEquals(Optional.of("demo/Absent: class not found"),
                HookSignatures.verify(List.of(Requirement.method("demo/Absent", "tick", "()V")), loader));
        // A loader that throws produces an "unreadable" message that carries the exception,
        // instead of an exception escaping verify.
        assertTrue(HookSignatures.verify(List.of(Requirement.method("demo/Target", "tick", "()V")),
                n -> { throw new IllegalStateException("boom"); }).orElseThrow().endsWith("unreadable (java.lang.IllegalStateException: boom)"));
    }
}
