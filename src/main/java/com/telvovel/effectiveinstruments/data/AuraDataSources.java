package com.telvovel.effectiveinstruments.data;

import com.telvovel.effectiveinstruments.EffectiveInstrumentsMod;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Captured aura datapack documents: a map of datapack-style document paths to
 * parsed JSON, plus per-file parse errors. Consumers walk one kind's documents
 * in collision order — {@code effectiveinstruments} first, then other
 * namespaces alphabetically, then by path.
 */
public final class AuraDataSources {

    /**
     * No trailing slash; callers add the separator themselves.
     */
    public static final String ROOT = "effectiveinstruments/aura";

    /**
     * One captured document: where it came from, its datapack path under
     * {@link #ROOT} (no extension), and its parsed JSON — or the parse error
     * when the file is not valid JSON.
     */
    public record Doc(ResourceLocation location, String kindPath,
                      @Nullable JsonElement json, @Nullable String error) {

        /** Stable diagnostic label: {@code namespace:effectiveinstruments/aura/<kindPath>.json}. */
        public String label() {
            // Example: namespace foo, kindPath presets/bard gives
            // foo:effectiveinstruments/aura/presets/bard.json.
            return location.m_135827_() + ":" + ROOT + "/" + kindPath + ".json";
        }
    }

    /**
     * Every prefix ends in a slash, so presets/ does not also match a sibling folder such as
     * presets_old/.
     */
    public enum Kind {
        PRESETS("presets/"),
        INSTRUMENT_MAP("instrument_map/"),
        MOBILE_INSTRUMENT_MAP("mobile_instrument_map/"),
        DURABILITY("durability/");

        /** Datapack-path prefix selecting this kind's files. */
        final String prefix;

        Kind(String prefix) {
            this.prefix = prefix;
        }
    }

    private record Captured(Map<ResourceLocation, JsonElement> raw,
                            Map<ResourceLocation, String> errors,
                            boolean received) {
    }

    /**
     * Raw maps and errors are swapped together as one record, so a reader always sees both from
     * the same reload; received stays false until the first accept.
     */
    private static volatile Captured captured = new Captured(Map.of(), Map.of(), false);

    /** Replaces the captured datapack state; called from the reload listener. */
    public static void accept(Map<ResourceLocation, JsonElement> map,
                              Map<ResourceLocation, String> errors) {
        captured = new Captured(Map.copyOf(map), Map.copyOf(errors), true);
        EffectiveInstrumentsMod.LOGGER.debug(
                "Captured {} Effective Instruments datapack aura file(s)", map.size());
    }

    /** Whether any reload snapshot has been seen, including zero-result packs. */
    public static boolean received() {
        return captured.received();
    }

    /** Drops captured state. */
    public static void clear() {
        // Also resets received() to false.
        captured = new Captured(Map.of(), Map.of(), false);
    }

    /** Datapack documents of one kind, in collision order. */
    public static List<Doc> documents(Kind kind) {
        // Reads the field once so both maps come from the same snapshot.
        Captured c = captured;
        return documents(c.raw(), c.errors(), kind);
    }

    /** Same as {@link #documents(Kind)}, over explicit maps. */
    public static List<Doc> documents(Map<ResourceLocation, JsonElement> raw,
                                      Map<ResourceLocation, String> errors,
                                      Kind kind) {
        List<Doc> out = new ArrayList<>();
        for (Map.Entry<ResourceLocation, JsonElement> e : raw.entrySet()) {
            String path = e.getKey().m_135815_();
            if (!path.startsWith(kind.prefix)) {
                continue;
            }
            // kindPath keeps the kind prefix, e.g. presets/bard.
            out.add(new Doc(e.getKey(), path, e.getValue(), null));
        }
        // Unparseable files are included too (null json, non-null error), and
        // participate in collision order just like parsed ones.
        for (Map.Entry<ResourceLocation, String> e : errors.entrySet()) {
            String path = e.getKey().m_135815_();
            // A key present in both maps yields only the parsed document.
            if (path.startsWith(kind.prefix) && !raw.containsKey(e.getKey())) {
                out.add(new Doc(e.getKey(), path, null, e.getValue()));
            }
        }
        // The input maps have no defined iteration order; sorting makes the result deterministic.
        out.sort(collisionOrder());
        return out;
    }

    /**
     * Collision order: {@code effectiveinstruments} first, other namespaces
     * after, then by namespace and path.
     */
    public static Comparator<Doc> collisionOrder() {
        // false sorts before true, so effectiveinstruments comes first. Example: beta:x,
        // effectiveinstruments:x, alpha:x sort to effectiveinstruments, alpha, beta.
        return Comparator
                .comparing((Doc d) -> !"effectiveinstruments".equals(d.location().m_135827_()))
                .thenComparing(d -> d.location().m_135827_())
                .thenComparing(d -> d.location().m_135815_());
    }

    /** The preset id a presets-kind document registers: its path under {@code presets/}. */
    public static String presetId(Doc doc) {
        // Only meaningful for PRESETS docs: presets/bard/lute gives bard/lute.
        return doc.kindPath().substring(Kind.PRESETS.prefix.length());
    }

    /** The document as a JSON object, or {@code null} when it is not one. */
    public static JsonObject object(Doc doc) {
        // Null both for parse-error docs and for JSON that is an array or primitive.
        return doc.json() != null && doc.json().isJsonObject() ? doc.json().getAsJsonObject() : null;
    }

    private AuraDataSources() {
    }
}
