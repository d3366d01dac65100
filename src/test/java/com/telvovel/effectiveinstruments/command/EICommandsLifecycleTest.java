/*
 * Runs one whole console session in @BeforeAll. Three players join, Pl at level 0 and Op at level
 * 2, and the typed lines are split into phases. Runnable checkpoints between the phases copy
 * static store values into seen. Each checkpoint runs only after every line before it has been
 * handled, so each snapshot shows the state right after its phase. The tests then assert on seen
 * and on the console transcript in out. The last test compares the pre-quit snapshot with the
 * stores read after the session has stopped.
 */
package com.telvovel.effectiveinstruments.command;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.telvovel.effectiveinstruments.ConsoleRun;
import com.telvovel.effectiveinstruments.aura.AuraManager;
import com.telvovel.effectiveinstruments.aura.AuraRegistry;
import com.telvovel.effectiveinstruments.aura.EffectLedger;
import com.telvovel.effectiveinstruments.client.ClientAuraCatalog;
import com.telvovel.effectiveinstruments.data.WorldMappingOverrides;
import com.telvovel.effectiveinstruments.durability.InstrumentDurability;
import com.telvovel.effectiveinstruments.performer.ai.CompanionSettings;
import com.telvovel.effectiveinstruments.performer.ai.PerformanceAdmission;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.LocalClient;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.minecraftforge.server.console.DedicatedServerConsole;
import net.minecraftforge.server.console.ModDiscovery;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The commands and the lifecycle wiring (permissions, operator edits, reload, server stop) through the console, in
 * this JVM (without Mixin) so the static stores can be read: one session of a player without operator level, an
 * operator at level 2 and the local client Bard; checks run between the typed lines.
 */
class EICommandsLifecycleTest {

    static final ResourceLocation LYRE = new ResourceLocation("genshinstrument", "windsong_lyre");

    @TempDir
    static Path run;
    static String out;
    /**
     * Written by the checkpoints in session order and only read by the tests afterwards.
     */
    static final Map<String, Object> seen = new HashMap<>();

    /** The lines of each phase; each check runs once every line before it was handled (the console reads on only then). */
    static InputStream phases(Object... parts) {
        // Streams are kept in the order of parts, so lines and checkpoints interleave exactly as
        // listed. A part that is neither a Runnable nor a String[] fails the cast.
        List<InputStream> streams = new ArrayList<>();
        for (Object part : parts) {
            if (part instanceof Runnable r) {
                streams.add(new InputStream() {
                    boolean done;
                    // The first read runs the checkpoint and at once reports end of stream, so
                    // SequenceInputStream moves on to the next part. The done flag keeps the check
                    // from running again on a repeated read.
                    @Override public int read() {
                        if (!done) { done = true; r.run(); }
                        return -1;
                    }
                });
            } else {
                // Lines are joined with newlines plus a trailing one, so the last line of a phase
                // is complete before the next checkpoint.
                streams.add(new ByteArrayInputStream((String.join("\n", (String[]) part) + "\n").getBytes(StandardCharsets.UTF_8)));
            }
        }
        return new SequenceInputStream(Collections.enumeration(streams));
    }

    static String overrides() {
        try {
            // Reads the override file the mapping commands write under the world folder. Any read
            // failure becomes an AssertionError, so a missing file fails the checkpoint.
            return Files.readString(run.resolve("world/effectiveinstruments/mapping_overrides.json"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static UUID maid() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Returns the first EntityMaid among the overworld's entities; the session summons exactly
        // one.
        for (Entity e : server.m_129783_().m_8583_()) {
            if (e instanceof EntityMaid) return e.m_20148_();
        }
        throw new AssertionError("no maid");
    }

    @BeforeAll
    static void session() throws Exception {
        ModDiscovery.discover(Paths.get(DedicatedServerConsole.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        // A datapack file for zephyrs_blessing. It is written only at the undo checkpoint, so the
        // reload that follows is the first to see it.
        Path preset = run.resolve("world/datapacks/tweaks/data/effectiveinstruments/effectiveinstruments/aura/presets/zephyrs_blessing.json");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Pl runs every subcommand without operator level. Op then runs the operator ones, and
        // ends by editing the lyre's stationary mapping, allowing bloom_veil and applying the
        // edit.
        DedicatedServerConsole.run(run, phases(new String[] {
                "join Bard", "join Pl", "join Op op=2",
                "summon touhou_little_maid:maid 2 64 2 Bard holding genshinstrument:windsong_lyre",
                "as Pl",
                "/effectiveinstruments aura",
                "/effectiveinstruments bard 00000000-0000-0000-0000-000000000001",
                "/effectiveinstruments mapping inspect stationary genshinstrument:windsong_lyre",
                "/effectiveinstruments reset-mappings",
                "/effectiveinstruments data",
                "/effectiveinstruments spells",
                "as Op",
                "/effectiveinstruments reset-mappings",
                "/effectiveinstruments data",
                "/effectiveinstruments spells",
                "/effectiveinstruments mapping edit stationary genshinstrument:windsong_lyre",
                "/effectiveinstruments mapping allow bloom_veil",
                "/effectiveinstruments mapping apply"}, (Runnable) () -> {
                    seen.put("applied", overrides());
                    seen.put("appliedRevision", AuraRegistry.revision());
                    seen.put("clientRevision", ClientAuraCatalog.revision());
                    // Lists the ids the local client's catalog now allows on the lyre, to show the
                    // applied mapping reached it.
                    seen.put("clientAllows", ClientAuraCatalog.allowedStationary(LYRE).stream().map(p -> p.id()).toList());
                }, new String[] {"/effectiveinstruments mapping undo"}, (Runnable) () -> {
                    seen.put("undone", overrides());
                    seen.put("undoneRevision", AuraRegistry.revision());
                    // Catalog counts are taken before the reload, so the reload test can check for
                    // exactly one more.
                    seen.put("catalogsBefore", catalogs());
                    try {
                        Files.createDirectories(preset.getParent());
                        // The preset renames zephyrs_blessing to Tweaked Breeze, and the name read
                        // back after reload proves the client got the rebuilt catalog.
                        Files.writeString(preset, "{\"displayName\":\"Tweaked Breeze\",\"tiers\":[\"stationary\"],"
                                + "\"effects\":[{\"effect\":\"minecraft:speed\",\"amplifier\":1}]}");
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }, new String[] {"reload"}, (Runnable) () -> {
                    seen.put("reloadRevision", AuraRegistry.revision());
                    seen.put("clientRevisionAfterReload", ClientAuraCatalog.revision());
                    seen.put("clientName", ClientAuraCatalog.entry("zephyrs_blessing").map(e -> e.preset().displayName().getString()).orElse(null));
                    seen.put("catalogsAfter", catalogs());
                }, new String[] {
                        "/effectiveinstruments bard @e[type=touhou_little_maid:maid,limit=1] play",
                        "as Bard", "give genshinstrument:windsong_lyre", "open", "note 3", "tick 41"}, (Runnable) () -> {
                    seen.put("maid", maid());
                    // The stores are read while the server still runs, just before quit.
                    seen.put("stores", stores((UUID) seen.get("maid")));
                }, new String[] {"quit"}), new PrintStream(bytes, true, StandardCharsets.UTF_8));
        out = bytes.toString(StandardCharsets.UTF_8);
    }

    /** The catalogs each remote player (Pl, Op) was sent so far. */
    static List<Integer> catalogs() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // For each remote player, counts the SyncAuraCatalogS2CPacket sends, with 0 for a player
        // that got none.
        return List.of("Pl", "Op").stream().map(n -> LocalClient.remoteCounts(server.m_6846_().m_11255_(n).m_20148_())
                .getOrDefault("SyncAuraCatalogS2CPacket", 0)).toList();
    }

    static List<Object> stores(UUID maid) {
        // Seven flags in a fixed order; the expected lists in
        // aServerStopLeavesTheStaticStoresEmpty must keep the same order.
        return List.of(AuraRegistry.isLoaded(), WorldMappingOverrides.file() != null, !AuraManager.activePerformerIds().isEmpty(),
                EffectLedger.size() > 0, PerformanceAdmission.admittedCount() > 0, CompanionSettings.hasPhraseRequest(maid),
                !InstrumentDurability.mappedInstruments().isEmpty());
    }

    @Test
    void aLevelZeroPlayerGetsAuraAndBardButNotTheOperatorSubtrees() {
        // Pl can reach aura and bard: the replies are the commands' own errors, not a parse
        // refusal.
        assertTrue(ConsoleRun.after(out, "> /effectiveinstruments aura").contains("[Pl] Hold an instrument first"), out);
        assertTrue(ConsoleRun.after(out, "> /effectiveinstruments bard 0").contains("[Pl] No entity was found"), out);
        for (String sub : List.of("mapping inspect", "reset-mappings", "data", "spells")) {
            String refused = ConsoleRun.after(out, "> /effectiveinstruments " + sub);
            // "<--[HERE]" is Brigadier's parse-error marker. The operator subtrees are not
            // available to Pl, so each line fails to parse.
            assertTrue(refused.startsWith("[Pl] ") && refused.contains("<--[HERE]"), sub + ":\n" + out);
        }
        // Level 2 reaches each of them.
        String op = out.substring(out.indexOf("> as Op"));
        assertTrue(ConsoleRun.after(op, "> /effectiveinstruments reset-mappings").contains("[Op] Resetting "), op);
        // Revision 1 is the registry before any mapping apply or reload.
        assertTrue(ConsoleRun.after(op, "> /effectiveinstruments data").contains("[Op] Aura data, revision 1"), op);
        assertTrue(ConsoleRun.after(op, "> /effectiveinstruments spells").contains("[Op] === EI Spell Catalog (revision 1) ==="), op);
    }

    @Test
    void applyWritesTheWorldOverrideUndoRestoresItAndEachRebuildIsPublished() {
        assertTrue(((String) seen.get("applied")).contains("\"bloom_veil\""), seen.toString());
        // Apply rebuilds the registry, giving revision 2, and the local client's catalog moves to
        // the same revision.
        assertEquals(2L, seen.get("appliedRevision"));
        assertEquals(2L, seen.get("clientRevision"), "the local client got the new catalog");
        // bloom_veil is added after the two auras the lyre already allowed.
        assertEquals(List.of("zephyrs_blessing", "zephyrs_wrath", "bloom_veil"), seen.get("clientAllows"));
        assertTrue(ConsoleRun.after(out, "> /effectiveinstruments mapping apply\n").contains("[Op] Applied the mapping of genshinstrument:windsong_lyre"), out);

        assertFalse(((String) seen.get("undone")).contains("bloom_veil"), seen.toString());
        // Undo is another rebuild, so the revision goes to 3 while the file loses bloom_veil
        // again.
        assertEquals(3L, seen.get("undoneRevision"));
    }

    @Test
    void reloadWithAChangedPresetPublishesANewRevisionToEveryPlayer() {
        // The reload is the fourth rebuild, and the local client follows it to revision 4.
        assertEquals(4L, seen.get("reloadRevision"));
        assertEquals(4L, seen.get("clientRevisionAfterReload"));
        assertEquals("Tweaked Breeze", seen.get("clientName"));
        List<Integer> before = (List<Integer>) seen.get("catalogsBefore"), after = (List<Integer>) seen.get("catalogsAfter");
        // Each remote player's count rises by exactly one, so the reload sent them one catalog
        // each.
        for (int i = 0; i < 2; i++) assertEquals(before.get(i) + 1, after.get(i), "each remote player got the catalog once");
    }

    @Test
    void aServerStopLeavesTheStaticStoresEmpty() {
        // Every flag was true while the session ran, so the empty stores afterwards show they were
        // cleared, not merely never filled.
        assertEquals(List.of(true, true, true, true, true, true, true), seen.get("stores"), "every store held something:\n" + out);
        // Read after quit, once the server has stopped.
        assertEquals(List.of(false, false, false, false, false, false, false), stores((UUID) seen.get("maid")));
    }
}
