package com.telvovel.effectiveinstruments.compat.irons_spellbooks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.telvovel.effectiveinstruments.ConsoleRun;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An offensive spell aura with the hook mixins applied: the console host (its own JVM) loads the mod and the Iron's
 * stand-in through Mixin, and the frostwave of a lyre's offensive aura reaches the hostile only; the villager, which
 * the native wave alone would hit, and the performer's own wolf are spared.
 */
class SpellAuraConsoleTest {

    @TempDir
    Path run;

    @Test
    void offensiveWaveWithHooksAppliedSparesANeutralAndThePerformersPet() throws Exception {
        String out = ConsoleRun.console(run, 
                "join Bard",
                "give genshinstrument:windsong_lyre",
                "summon minecraft:zombie -3.5 64 0.5",
                "summon minecraft:villager 0.5 64 3.5",
                "summon minecraft:wolf 0.5 64 -2.5 owner Bard",
                "/effectiveinstruments aura zephyrs_wrath",
                "open",
                "note 20 2",
                "effects zombie1",
                "effects villager1",
                "effects wolf1",
                "quit");
        assertTrue(out.contains("Iron's hooks: apply:1.20.1-3.16"), out);
        assertTrue(out.contains("zombie1 has Slowness"), "the frostwave chilled the hostile:\n" + out);
        assertTrue(out.contains("villager1 has no effects [health 20.0/20.0]"), "the neutral is spared:\n" + out);
        assertTrue(out.contains("wolf1 has no effects [health 8.0/8.0]"), "the pet is spared:\n" + out);
    }
}
