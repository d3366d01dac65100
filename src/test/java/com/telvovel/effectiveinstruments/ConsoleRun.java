package com.telvovel.effectiveinstruments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the console's main class (as the README's start command does) in a new JVM on typed lines. */
public final class ConsoleRun {

    private ConsoleRun() {}

    /** What the console printed for these lines, run in {@code run}. */
    public static String console(Path run, String... lines) throws IOException, InterruptedException {
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Path java = Paths.get(System.getProperty("java.home"), "bin", "java");
        Process p = new ProcessBuilder(List.of(java.toString(), "-cp", classPath,
                "net.minecraftforge.server.console.launch.ConsoleLauncher", run.toString()))
                .redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        byte[] output = p.getInputStream().readAllBytes();
        assertTrue(p.waitFor(120, TimeUnit.SECONDS), "the console did not stop");
        String text = new String(output, StandardCharsets.UTF_8);
        assertEquals(0, p.exitValue(), text);
        return text;
    }

    /** The lines printed after the echo of the input line starting with {@code echo}. */
    public static String after(String out, String echo) {
        int at = out.indexOf(echo);
        assertTrue(at >= 0, "no line " + echo + " in:\n" + out);
        int next = out.indexOf('\n', at) + 1;
        int end = out.indexOf("\n> ", next);
        return out.substring(next, end < 0 ? out.length() : end);
    }
}
