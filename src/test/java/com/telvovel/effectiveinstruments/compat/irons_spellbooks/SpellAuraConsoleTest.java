/*
 * Runs each scenario in the separate console host, which applies the hook mixins through Mixin. A
 * test hands ConsoleRun.console a temporary run directory plus a script of console lines, then
 * searches the returned transcript for effect, health, cooldown and packet reports. A zombie acts
 * as the hostile target throughout, and the assertions check both that it was hit and that
 * neutrals, pets or the summoner were not. The third test writes a client config into the run
 * directory before the host starts.
 */
package com.telvovel.effectiveinstruments.compat.irons_spellbooks;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.telvovel.effectiveinstruments.ConsoleRun;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An offensive spell aura with the hook mixins applied: the console host (its own JVM) loads the mod and the Iron's
 * stand-in through Mixin, and the frostwave of a lyre's offensive aura reaches the hostile only; the villager, which
 * the native wave alone would hit, and the performer's own wolf are spared. Also an Iron's summon performing for its
 * summoner, and a player's presentation preferences thinning spell particles and dropping the camera shake.
 */
class SpellAuraConsoleTest {

    /**
     * A new run directory per test, which also keeps the third test's client config out of the
     * other runs.
     */
    @TempDir
    Path run;

    @Test
    void offensiveWaveWithHooksAppliedSparesANeutralAndThePerformersPet() throws Exception {
        // The script joins a player, gives the lyre, summons the three targets with the wolf owned
        // by Bard, selects the offensive aura, opens the instrument, plays notes and then asks for
        // each target's effects.
        String out = ConsoleRun.console(run, 
                "join Bard",
                "give genshinstrument:windsong_lyre",
                "summon minecraft:zombie -3.5 64 0.5",
                "summon minecraft:villager 0.5 64 3.5",
                "summon minecraft:wolf 0.5 64 -2.5 owner Bard",
                "/effectiveinstruments aura zephyrs_wrath",
                "open",
                "note 20 2",
                "screen",
                "effects zombie1",
                "effects villager1",
                "effects wolf1",
                "quit");
        // This is a prefix match, so any 3.16 patch version in the decision passes.
        assertTrue(out.contains("Iron's hooks: apply:1.20.1-3.16"), out);
        assertTrue(out.contains("zombie1 has Slowness"), "the frostwave chilled the hostile:\n" + out);
        // The status under the strip counts down the cooldown the cast booked.
        assertTrue(out.contains("Cooldown (") && !out.contains("Cooldown (0.0s)"), out);
        // Full health (20.0/20.0) as well as no effects shows the wave did not touch the villager
        // at all.
        assertTrue(out.contains("villager1 has no effects [health 20.0/20.0]"), "the neutral is spared:\n" + out);
        // The wolf owned by Bard keeps full health, 8.0/8.0.
        assertTrue(out.contains("wolf1 has no effects [health 8.0/8.0]"), "the pet is spared:\n" + out);
    }

    @Test
    void anIronsSummonHoldingAnInstrumentPerformsForItsSummoner() throws Exception {
        // The summon gets its owner and its lyre in the summon line itself; the bard command then
        // gives it the offensive aura.
        String out = ConsoleRun.console(run,
                "join Bard op",
                "tp 1.5 64 0.5",
                "summon irons_spellbooks:summoned_zombie 0.5 64 2.5 owner Bard holding genshinstrument:windsong_lyre",
                "summon minecraft:zombie -2.5 64 2.5",
                "/effectiveinstruments bard @e[type=irons_spellbooks:summoned_zombie,limit=1] aura zephyrs_wrath",
                "tick 60",
                "effects zombie1",
                "effects Bard",
                "leave Bard",
                "join Other",
                "tick 200",
                "effects zombie1",
                "quit");
        assertTrue(out.contains("zombie1 has Slowness"), "the summon's frostwave chilled the hostile:\n" + out);
        assertTrue(out.contains("Bard has no effects [health 20.0/20.0]"), "its summoner is spared:\n" + out);
        // With its summoner offline the summon falls silent and the chill wears off.
        assertTrue(out.substring(out.lastIndexOf("> effects zombie1")).contains("zombie1 has no effects"), out);
    }

    @Test
    void presentationPrefsThinTheSpellParticlesAndDropTheCameraShake() throws Exception {
        // The client config is written before the host starts, so the host reads MINIMAL particles
        // and reduced motion from the beginning.
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/effectiveinstruments-client.toml"),
                "[presentation]\nparticles = \"MINIMAL\"\nreducedMotion = true\n");
        String out = ConsoleRun.console(run,
                "join Bard",
                "summon minecraft:zombie 3 64 0",
                "give genshinstrument:ukulele",
                "/effectiveinstruments aura mischief_melody",
                "open",
                "note 12 2",
                "client",
                "close",
                "give genshinstrument:djem_djem_drum",
                "/effectiveinstruments aura earth_tremor",
                "open",
                "note 60 2",
                "effects zombie1",
                "quit");
        // The heat surge sends 40 + 10 fire particles; a MINIMAL player gets a quarter of each burst.
        assertTrue(ConsoleRun.after(out, "> client").contains("  12 live particles"), out);
        // The zombie's Slowness shows the drum's earth_tremor cast went through even with the
        // presentation preferences active.
        assertTrue(out.contains("zombie1 has Slowness"), "the earthquake was cast:\n" + out);
        // The packet's name must not appear anywhere in the transcript.
        assertFalse(out.contains("SyncCameraShakePacket"), "reduced motion gets no camera shake:\n" + out);
    }
}
