package com.telvovel.effectiveinstruments.data;

import com.telvovel.effectiveinstruments.EffectiveInstrumentsMod;
import com.telvovel.effectiveinstruments.config.EIServerConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Captures the aura datapack directory ({@code data/<ns>/effectiveinstruments/aura/**})
 * on every resource reload, hands it to {@link AuraDataSources} and flags a
 * pending rebuild when the server config is loaded.
 *
 * <p>The preparation phase only reads bytes + parses JSON.</p>
 */
public final class AuraDataReloadListener extends SimplePreparableReloadListener<AuraDataReloadListener.Prepared> {

    /** What one reload cycle produced: well-formed documents plus per-file parse errors. */
    public record Prepared(Map<ResourceLocation, JsonElement> documents,
                           Map<ResourceLocation, String> errors) {
    }

    /** Parse problems from the most recent reload. */
    private static volatile List<String> lastErrors = List.of();

    /** Set after a reload while the server config is loaded; cleared by {@link #consumePendingRebuild()}. */
    private static volatile boolean pendingRebuild;

    public static List<String> lastErrors() {
        return lastErrors;
    }

    @Override
    protected Prepared m_5944_(ResourceManager manager, ProfilerFiller profiler) {
        // Keys are datapack paths with the root and extension stripped, e.g.
        // ns:effectiveinstruments/aura/presets/bard.json becomes ns:presets/bard.
        Map<ResourceLocation, JsonElement> docs = new HashMap<>();
        Map<ResourceLocation, String> errors = new HashMap<>();
        String root = AuraDataSources.ROOT + "/";
        for (Map.Entry<ResourceLocation, Resource> e :
                manager.m_214159_(AuraDataSources.ROOT, rl -> rl.m_135815_().endsWith(".json")).entrySet()) {
            ResourceLocation file = e.getKey();
            String path = file.m_135815_();
            // docs key matches AuraDataSources.documents(): path minus root + ".json"
            String relative = path.substring(root.length(), path.length() - ".json".length());
            // Keeps the file's own namespace, so the same path in two packs' namespaces yields two
            // separate keys.
            ResourceLocation key = new ResourceLocation(file.m_135827_(), relative);
            try (Reader reader = e.getValue().m_215508_()) {
                docs.put(key, JsonParser.parseReader(reader));
            } catch (Exception ex) {
                errors.put(key, "unreadable JSON in pack " + e.getValue().m_215506_()
                        + ": " + ex.getMessage());
            }
        }
        // Immutable errors; docs stays mutable here but is copied by AuraDataSources.accept.
        return new Prepared(docs, Map.copyOf(errors));
    }

    @Override
    protected void m_5787_(Prepared prepared, ResourceManager manager, ProfilerFiller profiler) {
        // Errors go along with documents so unparseable files still show up in
        // AuraDataSources.documents().
        AuraDataSources.accept(prepared.documents(), prepared.errors());
        List<String> errs = new ArrayList<>();
        for (Map.Entry<ResourceLocation, String> err : prepared.errors().entrySet()) {
            errs.add(err.getKey() + ": " + err.getValue());
            EffectiveInstrumentsMod.LOGGER.error(
                    "Effective Instruments datapack file {}: {}", err.getKey(), err.getValue());
        }
        // Published as one immutable list through a volatile field, so readers see either the old
        // or the new list, never a partial one.
        lastErrors = List.copyOf(errs);

        // A rebuild is only requested once the server config has been loaded.
        pendingRebuild = EIServerConfig.isLoaded();
    }

    /** Returns whether a rebuild was pending and clears the flag. */
    public static boolean consumePendingRebuild() {
        boolean was = pendingRebuild;
        pendingRebuild = false;
        return was;
    }
}
