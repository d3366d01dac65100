package com.telvovel.effectiveinstruments.data;

import com.telvovel.effectiveinstruments.EffectiveInstrumentsMod;
import com.telvovel.effectiveinstruments.aura.AuraSchema;
import com.telvovel.effectiveinstruments.aura.BuffTier;
import com.telvovel.effectiveinstruments.util.ConfigIO;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Operator-layer mapping state: per-world JSON overrides, one row per
 * instrument id for each tier. Stored inside the world save at
 * {@code <world>/effectiveinstruments/mapping_overrides.json}. A save-wide
 * back-stack serves undo.
 */
public final class WorldMappingOverrides {

    /** The source label every applied override row carries. */
    public static final String SOURCE_LABEL = "operator override";

    /**
     * Maximum number of undo snapshots kept; older ones are dropped on push.
     */
    private static final int HISTORY_LIMIT = 10;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** Current world's override file, or null when no world is loaded. */
    @Nullable
    private static Path file;

    /** The parsed file: {@code {schemaVersion, stationary, mobile, history}}. */
    private static JsonObject state = empty();

    private static JsonObject empty() {
        JsonObject o = new JsonObject();
        o.addProperty("schemaVersion", 1);
        o.add("stationary", new JsonObject());
        o.add("mobile", new JsonObject());
        o.add("history", new JsonArray());
        return o;
    }

    /**
     * Read the world's override file. Malformed content is ignored and
     * logged as an error.
     */
    public static void load(MinecraftServer server) {
        file = server.m_129843_(LevelResource.f_78182_).resolve("effectiveinstruments").resolve("mapping_overrides.json");
        // Reset first so a missing or broken file never leaves the previous world's rows in place.
        state = empty();
        if (!Files.exists(file)) {
            return;
        }
        try {
            JsonElement el = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
            // Routed into the catch below, leaving state empty.
            if (!el.isJsonObject()) {
                throw new IllegalStateException("not a JSON object");
            }
            JsonObject o = el.getAsJsonObject();
            // Missing or malformed sections are replaced with empty ones.
            for (String k : List.of("stationary", "mobile")) {
                // Repairs happen in memory only; the file is rewritten on the next save.
                if (!o.has(k) || !o.get(k).isJsonObject()) {
                    o.add(k, new JsonObject());
                }
            }
            if (!o.has("history") || !o.get("history").isJsonArray()) {
                o.add("history", new JsonArray());
            }
            // Assigned only after repair, so accessors can call getAsJsonObject/getAsJsonArray
            // without null checks.
            state = o;
        } catch (Exception e) {
            EffectiveInstrumentsMod.LOGGER.error("Ignoring unreadable operator mapping overrides {}: {}", file, e.getMessage());
        }
    }

    public static void unload() {
        file = null;
        state = empty();
    }

    /** The tier's override document (schema version 2), or null when empty. */
    @Nullable
    public static JsonObject layer(BuffTier tier) {
        // Every tier other than MOBILE shares the stationary section.
        JsonObject rows = state.getAsJsonObject(key(tier));
        if (rows.size() == 0) {
            return null;
        }
        // Deep copy so adding schemaVersion never writes into the live state.
        JsonObject doc = rows.deepCopy();
        doc.addProperty("schemaVersion", AuraSchema.MAPPING_VERSION);
        return doc;
    }

    /** A copy of one tier's override row, or null. */
    @Nullable
    public static JsonObject row(BuffTier tier, String instrument) {
        JsonElement e = state.getAsJsonObject(key(tier)).get(instrument);
        return e != null && e.isJsonObject() ? e.getAsJsonObject().deepCopy() : null;
    }

    /** Install (row non-null) or clear (null) one row, as a new history entry. */
    public static void put(BuffTier tier, String instrument, @Nullable JsonObject row, String by) throws IOException {
        // Snapshot is taken before the edit, so undo returns to the pre-put rows; clearing an
        // absent row still adds a history entry.
        pushHistory(by);
        JsonObject rows = state.getAsJsonObject(key(tier));
        if (row == null) {
            rows.remove(instrument);
        } else {
            rows.add(instrument, row.deepCopy());
        }
        // If saving fails, the in-memory edit and its history entry remain.
        save();
    }

    /**
     * Restore the most recent snapshot. False when the history is empty.
     * Save failures surface as an IOException.
     */
    public static boolean undo() throws IOException {
        JsonArray history = state.getAsJsonArray("history");
        if (history.size() == 0) {
            return false;
        }
        // Index 0 is the newest snapshot. Undo pushes nothing, so there is no redo.
        JsonObject previous = history.remove(0).getAsJsonObject();
        // Sections are installed without copying; safe because the snapshot has already been
        // removed from history.
        state.add("stationary", previous.has("stationary") ? previous.get("stationary") : new JsonObject());
        state.add("mobile", previous.has("mobile") ? previous.get("mobile") : new JsonObject());
        save();
        return true;
    }

    public static int historySize() {
        return state.getAsJsonArray("history").size();
    }

    public static int rowCount(BuffTier tier) {
        return state.getAsJsonObject(key(tier)).size();
    }

    /** The loaded world's override file, or null when no world is loaded. */
    @Nullable
    public static Path file() {
        return file;
    }

    /** Push the CURRENT state, before the edit, as the newest history entry. */
    private static void pushHistory(String by) {
        JsonObject snapshot = new JsonObject();
        snapshot.addProperty("time", Instant.now().toString());
        snapshot.addProperty("by", by);
        snapshot.add("stationary", state.getAsJsonObject("stationary").deepCopy());
        snapshot.add("mobile", state.getAsJsonObject("mobile").deepCopy());
        JsonArray history = state.getAsJsonArray("history");
        JsonArray next = new JsonArray();
        next.add(snapshot);
        // New snapshot first, then at most nine older ones: with ten already stored, the oldest is
        // dropped.
        for (int i = 0; i < history.size() && next.size() < HISTORY_LIMIT; i++) {
            next.add(history.get(i));
        }
        state.add("history", next);
    }

    private static void save() throws IOException {
        // Edits before load or after unload end here, after the in-memory state has already
        // changed.
        if (file == null) {
            throw new IOException("no world loaded");
        }
        Files.createDirectories(file.getParent());
        // The whole state, history included, is written each time.
        ConfigIO.writeAtomically(file, GSON.toJson(state));
    }

    private static String key(BuffTier tier) {
        return tier == BuffTier.MOBILE ? "mobile" : "stationary";
    }

    private WorldMappingOverrides() {}
}
