/*
 * Loads aura data the way the server does: a MultiPackResourceManager over the class path and any
 * extra pack folders feeds AuraDataReloadListener, and AuraRegistry is then rebuilt. Each test
 * points the game directory, and with it the config folder, at a fresh temp directory and empties
 * the registry. The tests then inspect preset and mapping counts, where each preset came from, its
 * shipped state and the problems reported. Together they cover the shipped pack alone, a pack of
 * broken documents, and config overrides of a shipped preset.
 */
package com.telvovel.effectiveinstruments.data;

import com.telvovel.effectiveinstruments.aura.AuraPreset;
import com.telvovel.effectiveinstruments.aura.AuraRegistry;
import com.telvovel.effectiveinstruments.aura.BuffTier;
import com.telvovel.effectiveinstruments.aura.InstrumentAuraMapping;
import com.telvovel.effectiveinstruments.aura.MobileInstrumentAuraMapping;
import com.telvovel.effectiveinstruments.config.InstrumentDurabilityConfig;
import com.telvovel.effectiveinstruments.durability.InstrumentDurability;
import com.telvovel.effectiveinstruments.spell.CatalogResolver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** The shipped data pack, extra packs and the config folder, loaded as the server loads them. */
class AuraDataLoadTest {

    @TempDir
    Path run;

    @BeforeAll
    static void boot() {
        // Bootstrap must run before anything that looks up registries, such as effects and items.
        Bootstrap.m_135870_();
    }

    @BeforeEach
    void freshWorld() {
        // Moves the game directory into the temp dir, so CONFIGDIR, where the override test
        // writes, is new for every test.
        FMLPaths.setGameDir(run);
        AuraRegistry.clearForServerStop();
    }

    /** A data-pack reload over the class path (the mod's pack) and {@code extraPacks}, then the registry rebuild. */
    private static AuraRegistry.ReloadResult reload(Path... extraPacks) {
        AuraDataReloadListener listener = new AuraDataReloadListener();
        MultiPackResourceManager manager = MultiPackResourceManager.fromClasspath(PackType.SERVER_DATA, List.of(extraPacks));
        // The prepare result goes straight into apply with the same manager, so the listener
        // finishes synchronously before the registry rebuild.
        listener.m_5787_(listener.m_5944_(manager, InactiveProfiler.INSTANCE), manager, InactiveProfiler.INSTANCE);
        return AuraRegistry.reload();
    }

    private static void write(Path file, String json) throws IOException {
        // Parent folders are created first, so nested pack and config paths need no setup.
        Files.createDirectories(file.getParent());
        Files.writeString(file, json, StandardCharsets.UTF_8);
    }

    @Test
    void shippedPackLoadsWhole() {
        AuraRegistry.ReloadResult r = reload();
        assertTrue(r.success());
        assertEquals(List.of(), r.problems());
        // These counts pin the shipped pack as it stands; adding or removing a shipped file
        // changes them.
        assertEquals(84, AuraRegistry.getAllPresets().size());
        assertEquals(31, InstrumentAuraMapping.getMappingCount());
        assertEquals(11, MobileInstrumentAuraMapping.getMappingCount());
        assertEquals(42, InstrumentDurabilityConfig.getEntryCount());
        // Durability config entries and mapped instruments must agree, 42 each.
        assertEquals(42, InstrumentDurability.mappedInstruments().size());
        // Every shipped file is recognised as an untouched default, so catalogue spells may replace it.
        for (AuraPreset p : AuraRegistry.getAllPresets()) {
            assertEquals(CatalogResolver.ShippedState.UNTOUCHED,
                    AuraRegistry.shippedState(AuraRegistry.getSourceById(p.id()).orElseThrow()), p.id());
        }
        AuraPreset wrath = AuraRegistry.getSourceById("zephyrs_wrath").orElseThrow();
        assertTrue(wrath.isOffensive() && wrath.supports(BuffTier.STATIONARY) && wrath.showInSelector());
        // zephyrs_wrath lasts 80 ticks and carries two effects.
        assertEquals(80, wrath.durationTicks());
        assertEquals(2, wrath.effects().size());
        // The mobile variant loads but stays out of the selector.
        assertFalse(AuraRegistry.getSourceById("gale_shock_mobile").orElseThrow().showInSelector());
    }

    @Test
    void brokenDocumentsAreReportedAndPublishNothingWrong() throws IOException {
        // A pack under namespace custom, loaded in addition to the class path.
        Path pack = run.resolve("pack");
        Path aura = pack.resolve("data/custom/effectiveinstruments/aura");
        write(aura.resolve("presets/bad-id.json"), "{}");
        write(aura.resolve("presets/broken.json"), "{\"durationTicks\": \"long\"}");
        write(aura.resolve("presets/zephyrs_blessing.json"), "{\"effects\": [{\"effect\": \"minecraft:no_such_effect\"}]}");
        write(aura.resolve("instrument_map/extra.json"), "{\"minecraft:stick\": {\"default\": \"no_such_aura\"}}");

        AuraRegistry.ReloadResult r = reload(pack);
        String problems = String.join("\n", r.problems());
        // Broken documents are reported as problems, but the reload still counts as a success.
        assertTrue(r.success());
        assertTrue(problems.contains("presets/bad-id.json: preset id 'bad-id' must be [a-z0-9_]+"), problems);
        assertTrue(problems.contains("presets/broken.json: durationTicks must be a whole number"), problems);
        assertTrue(problems.contains("unknown effect 'minecraft:no_such_effect'"), problems);
        assertTrue(problems.contains("default aura 'no_such_aura' does not exist"), problems);
        // Still 84: none of the broken presets is added.
        assertEquals(84, AuraRegistry.getAllPresets().size());
        assertTrue(AuraRegistry.getById("broken").isEmpty());
        assertTrue(AuraRegistry.sourceOfPreset("zephyrs_blessing").startsWith("datapack effectiveinstruments:"));
        // The mapping to an aura that does not exist is dropped entirely.
        assertNull(InstrumentAuraMapping.getConfig(new ResourceLocation("minecraft", "stick")));
    }

    @Test
    void configPresetOverridesUnlessItIsAnUntouchedShippedCopy() throws IOException {
        String shipped;
        // Reads the shipped preset's exact bytes from the class path, to produce an untouched
        // copy.
        try (InputStream in = getClass().getResourceAsStream(
                "/data/effectiveinstruments/effectiveinstruments/aura/presets/zephyrs_blessing.json")) {
            shipped = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Path file = FMLPaths.CONFIGDIR.get().resolve("effective_instruments/auras/zephyrs_blessing.json");
        write(file, shipped);
        AuraRegistry.ReloadResult r = reload();
        // An identical copy in config counts as untouched, so the data pack copy stays the source.
        assertTrue(AuraRegistry.sourceOfPreset("zephyrs_blessing").startsWith("datapack "));
        assertTrue(AuraRegistry.lastReport().notes().stream().anyMatch(n -> n.contains("untouched generated defaults")));
        assertTrue(Files.exists(file.resolveSibling("README.txt")));

        // The same gameplay with a provider choice is the operator's own file.
        write(file, shipped.replaceFirst("\\{", "{\"provider\": \"legacy\","));
        reload();
        assertEquals("config auras/zephyrs_blessing.json", AuraRegistry.sourceOfPreset("zephyrs_blessing"));

        write(file, shipped.replace("\"durationTicks\": 160", "\"durationTicks\": 400"));
        r = reload();
        assertEquals(List.of(), r.problems());
        assertEquals("config auras/zephyrs_blessing.json", AuraRegistry.sourceOfPreset("zephyrs_blessing"));
        AuraPreset edited = AuraRegistry.getSourceById("zephyrs_blessing").orElseThrow();
        assertEquals(400, edited.durationTicks());
        // The edited duration marks the preset CUSTOMIZED.
        assertEquals(CatalogResolver.ShippedState.CUSTOMIZED, AuraRegistry.shippedState(edited));
    }
}
