package com.telvovel.effectiveinstruments;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start, end to end: the console (its own JVM, as the README's start command runs it) boots the
 * mod through the stand-in loader and Mixin, and a short session of typed lines plays a lyre next to
 * a second player and asks for an operator command without being one.
 */
class ConsoleSessionTest {

    @TempDir
    Path run;

    @Test
    void aLyrePerformanceReachesAnAllyAndAPlainPlayerIsRefusedMapping() throws Exception {
        // Legacy potion effects, so the aura shows as an effect (with Iron's present, shipped auras cast spells).
        Path config = run.resolve("world/serverconfig/effectiveinstruments-server.toml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "[irons_spellbooks]\nproviderMode = \"LEGACY\"\n");
        String out = ConsoleRun.console(run, 
                "join Bard",
                "join Ally",
                "tp 3 64 0",
                "as Bard",
                "give genshinstrument:windsong_lyre",
                "open",
                "note 3",
                "tick 1",
                "effects Ally",
                "/effectiveinstruments mapping inspect stationary genshinstrument:windsong_lyre",
                "quit");

        assertTrue(out.contains("IM free-play hook: apply:"), "Mixin applied the mod's config:\n" + out);
        assertTrue(out.contains("Ally has Speed"), "the lyre's aura reached the second player:\n" + out);

        String refused = ConsoleRun.after(out, "> /effectiveinstruments mapping");
        assertTrue(refused.startsWith("[Bard] ") && refused.contains("<--[HERE]"), "level 0 cannot reach mapping:\n" + out);
        assertFalse(refused.contains("windsong_lyre ("), "no mapping was shown:\n" + out);
        assertTrue(out.contains("* Saved the world in"), "quit stopped the server:\n" + out);
    }
}
