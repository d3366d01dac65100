package com.telvovel.effectiveinstruments.performer.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent per-bard settings, keyed by the companion's entity UUID.
 *
 * <p>Stored in the overworld's {@link SavedData} under {@link #DATA_NAME}, so the chosen
 * mode survives entity reloads and server restarts.
 *
 * <p>Also holds the transient {@link #PHRASE_REQUESTS} map. It is intentionally not
 * persisted and is empty again after a restart.
 */
public final class CompanionSettings extends SavedData {

    /**
     * Changing this name orphans existing saves, because the store is looked up under it in the
     * overworld's data storage.
     */
    static final String DATA_NAME = "effectiveinstruments_companions";

    public enum Mode {
        /** Default mode; never stored. */
        AUTOMATIC,
        /** Stored override. */
        QUIET;

        /**
         * Save writes this text and load recognizes only "quiet", so renaming or adding constants
         * needs a matching change in load.
         */
        public String serializedName() {
            // Locale.ROOT keeps the stored text the same on every server locale, so there is no
            // dotless i under a Turkish locale.
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private final Map<UUID, Mode> modes = new HashMap<>();

    /** Transient requests keyed by bard UUID, valued by request game time; not persisted. */
    private static final Map<UUID, Long> PHRASE_REQUESTS = new HashMap<>();

    public Mode mode(UUID npc) {
        return modes.getOrDefault(npc, Mode.AUTOMATIC);
    }

    public void setMode(UUID npc, Mode mode) {
        // Drop entries back to the default so the SavedData only stores overrides.
        Mode prev = mode == Mode.AUTOMATIC ? modes.remove(npc) : modes.put(npc, mode);
        if (prev != mode) {
            m_77762_();
        }
    }

    /** Drop stored settings for a bard. */
    public void forget(UUID npc) {
        if (modes.remove(npc) != null) {
            m_77762_();
        }
    }

    // ---- transient phrase requests ----

    public static void requestPhrase(UUID npc, long gameTime) {
        PHRASE_REQUESTS.put(npc, gameTime);
    }

    /**
     * True if a request is present and no more than 200 ticks old. A successful check
     * leaves the request in place; stale ones are dropped.
     */
    public static boolean hasFreshPhraseRequest(UUID npc, long gameTime) {
        Long t = PHRASE_REQUESTS.get(npc);
        if (t == null) {
            return false;
        }
        // The window is inclusive: a request made at tick 1000 passes through tick 1200 and is
        // dropped on the first check at 1201 or later.
        if (gameTime >= t && (gameTime - t) <= 200L) {
            return true;
        }
        // Stale or clock moved backwards. Drop it so it can't fire later.
        PHRASE_REQUESTS.remove(npc);
        return false;
    }

    /** Drop any pending request immediately. */
    public static void clearPhraseRequest(UUID npc) {
        PHRASE_REQUESTS.remove(npc);
    }

    /** True when a request is queued for this bard. */
    public static boolean hasPhraseRequest(UUID npc) {
        return PHRASE_REQUESTS.containsKey(npc);
    }

    /** Wipe all transient requests. */
    public static void clearTransient() {
        PHRASE_REQUESTS.clear();
    }

    // ---- serialization ----

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Mode> e : modes.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128362_("npc", e.getKey());
            t.m_128359_("mode", e.getValue().serializedName());
            list.add(t);
        }
        root.m_128365_("bards", list);
        return root;
    }

    public static CompanionSettings load(CompoundTag tag) {
        CompanionSettings out = new CompanionSettings();
        // 10 is the NBT compound tag type, so list entries of any other type are skipped; a
        // missing list reads as empty.
        ListTag list = tag.m_128437_("bards", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            if (!t.m_128403_("npc")) {
                continue;
            }
            // Any value other than "quiet", including a missing one, loads as AUTOMATIC and is not
            // kept, matching the overrides-only rule in setMode.
            Mode m = "quiet".equals(t.m_128461_("mode")) ? Mode.QUIET : Mode.AUTOMATIC;
            if (m != Mode.AUTOMATIC) {
                out.modes.put(t.m_128342_("npc"), m);
            }
        }
        return out;
    }

    /** Fetch the level-global settings store, creating one lazily if missing. */
    public static CompanionSettings get(@Nullable MinecraftServer server) {
        ServerLevel overworld = server == null ? null : server.m_129880_(Level.f_46428_);
        // The fallback store is not registered with any level, so modes set on it are never saved
        // and the next call returns a different, empty instance.
        if (overworld == null) {
            // No overworld available — fall back to a transient in-memory store.
            return new CompanionSettings();
        }
        return overworld.m_8895_().m_164861_(
            CompanionSettings::load, CompanionSettings::new, DATA_NAME);
    }
}
