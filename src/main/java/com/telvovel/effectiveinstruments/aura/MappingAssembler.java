package com.telvovel.effectiveinstruments.aura;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nullable;

/**
 * The per-tier assembly rules, kept free of Minecraft types and the catalog so the whole policy
 * can be exercised with plain objects.  {@link MappingTable} feeds it rows and a
 * {@link PresetLookup}.  Nothing here reads a file or a Forge config.
 */
public final class MappingAssembler {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private MappingAssembler() {}

    /** One resolved row: which aura is the default and which a player may pick instead. */
    public record Entry(String defaultId, List<String> allowed, String source) {}

    /** One parsed row, before the live catalog resolves or trims it. */
    public record Row(String instrument, String defaultId, List<String> allowed, boolean stringForm) {}

    /**
     * Whether aura ids resolve in the live catalog, and whether the aura has an entry on the
     * requested tier.
     */
    public interface PresetLookup {
        /** {@code null} when the id does not exist. */
        @Nullable Boolean supportsTier(String presetId);
    }

    /**
     * Upgrade rules for mapping files written before the offensive auras.  Rows still on the
     * shared default older versions wrote are treated as untouched, and rows predating the
     * offensive auras may get the shipped offensive counterpart added in memory.
     */
    public record LegacyPolicy(boolean expandOffensive,
                               Map<String, String> canonicalPositive,
                               Function<String, Optional<String>> counterpart,
                               Function<String, Boolean> isShippedPositive) {

        /** No legacy concerns: plain assembly. */
        public static final LegacyPolicy NONE =
                new LegacyPolicy(false, Map.of(), id -> Optional.empty(), id -> false);

        /** Whether any legacy rule can fire. */
        boolean active() {
            // NONE has expandOffensive false and an empty map, so it never fires and apply skips
            // every legacy step.
            return expandOffensive || !canonicalPositive.isEmpty();
        }
    }

    /**
     * The outcome of one assembly: problems are operator-facing (wrong ids, wrong tiers, broken
     * JSON), notes are informational (an override winning, a shipped-default row ignored).
     */
    public static final class Report {
        /**
         * Both lists are appended to by parse and apply and never cleared here, so one Report can
         * gather several documents and layers.
         */
        public final List<String> problems = new ArrayList<>();
        public final List<String> notes = new ArrayList<>();
    }

    /**
     * Parse one JSON document into rows.  Root-level keys starting with {@code _} and the
     * {@code "schemaVersion"} key are skipped; a key without a namespace is read as a
     * {@code minecraft:} item.  The object form ({@code "default"} plus an optional
     * {@code "allowed"} array) and the bare string {@code "instrument": "ei:aura"} (the default
     * as the only allowed aura) are both accepted; anything else is reported and dropped.
     */
    public static List<Row> parse(@Nullable JsonObject root, String source, Report report) {
        List<Row> rows = new ArrayList<>();
        if (root == null) {
            report.problems.add(source + ": not a JSON object");
            return rows;
        }
        // A bad or too-new schemaVersion rejects the whole document, not single rows: the result
        // is an empty list, so apply changes nothing for this source.
        if (root.has("schemaVersion")) {
            JsonElement v = root.get("schemaVersion");
            if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isNumber()) {
                report.problems.add(source + ": non-integer schemaVersion — file ignored");
                return rows;
            }
            int version = v.getAsInt();
            if (version > AuraSchema.MAPPING_VERSION) {
                report.problems.add(source + ": schemaVersion " + version
                        + " is newer than supported (" + AuraSchema.MAPPING_VERSION + ") — file ignored");
                return rows;
            }
        }
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            String rawKey = e.getKey();
            // Keys starting with an underscore let a file carry comments or metadata beside the
            // rows.
            if (rawKey.startsWith("_") || "schemaVersion".equals(rawKey)) continue;
            // A key without a namespace names a vanilla item.
            String key = rawKey.indexOf(':') < 0 ? "minecraft:" + rawKey : rawKey;
            // The check runs on the key after "minecraft:" is added, so "flute" passes as
            // "minecraft:flute" while "Flute" fails on the uppercase letter. The message quotes
            // the key as written.
            if (!isValidInstrumentKey(key)) {
                report.problems.add(source + ": '" + rawKey + "' is not a valid item id — row skipped");
                continue;
            }
            JsonElement value = e.getValue();
            // A JSON null value drops the row without a problem, unlike every other bad value.
            if (value == null || value.isJsonNull()) continue;

            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                String id = value.getAsString();
                if (id.isEmpty()) {
                    report.problems.add(source + ": '" + key + "' maps to an empty aura id — row skipped");
                    continue;
                }
                // In the string form the default is also the only allowed aura, and stringForm
                // records which form the row used.
                rows.add(new Row(key, id, List.of(id), true));
            } else if (value.isJsonObject()) {
                JsonObject obj = value.getAsJsonObject();
                if (!obj.has("default") || !obj.get("default").isJsonPrimitive()
                        || obj.get("default").getAsString().isEmpty()) {
                    report.problems.add(source + ": '" + key + "' has no 'default' aura — row skipped");
                    continue;
                }
                String def = obj.get("default").getAsString();
                // Insertion order keeps the default first, and the set drops repeats, so a row
                // from parse never lists an id twice.
                LinkedHashSet<String> allowed = new LinkedHashSet<>();
                allowed.add(def);  // invariant: default ∈ allowed
                if (obj.has("allowed")) {
                    JsonElement arr = obj.get("allowed");
                    if (!arr.isJsonArray()) {
                        report.problems.add(source + ": '" + key + "' 'allowed' must be an array — using the default only");
                    } else {
                        for (JsonElement a : arr.getAsJsonArray()) {
                            if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isString()
                                    && !a.getAsString().isEmpty()) {
                                allowed.add(a.getAsString());
                            }
                            // non-string and empty members are dropped quietly: the default id
                            // above still names the aura, so the row is safe to keep.
                        }
                    }
                }
                // The list is copied into an immutable one, so later steps build new rows instead
                // of changing this one.
                rows.add(new Row(key, def, List.copyOf(allowed), false));
            } else {
                report.problems.add(source + ": '" + key + "' must be an aura id or an object — row skipped");
            }
        }
        return rows;
    }

    /**
     * Resolve rows against the live catalog and merge them into {@code acc} with "later override
     * replaces entire" semantics.
     *
     * <p>An unknown or wrong-tier <em>default</em> drops the whole row and leaves any entry from an
     * earlier, lower layer in place.  An unknown or wrong-tier entry inside <em>allowed</em> is
     * dropped alone.
     */
    public static void apply(Map<String, Entry> acc, List<Row> rows, String source,
                             LegacyPolicy legacy, PresetLookup lookup, String tierName, Report report) {
        for (Row r : rows) {
            // Only config rows get a non-NONE policy, so datapack and operator rows always skip
            // this block.
            if (legacy.active()) {
                String legacyDefault = legacy.canonicalPositive().get(r.instrument());
                // A row is skipped only when its default is the legacy shared default and every
                // allowed id is that default or its counterpart. Any other id marks the row as
                // edited, and it is applied.
                if (legacyDefault != null && legacyDefault.equals(r.defaultId())
                        && isLegacyAllowed(r, legacyDefault, legacy)) {
                    // The row still holds the shared default older versions wrote: treat it as
                    // untouched so the entry from the lower layer applies.
                    report.notes.add(source + ": '" + r.instrument()
                            + "' still has the pre-1.4.4 shared default '" + r.defaultId()
                            + "' — treated as untouched; the lower layer's entry applies");
                    continue;
                }
                if (legacy.expandOffensive()) {
                    // The set starts with the row's own ids, so it can only grow. A size change
                    // therefore means a counterpart was added, since parse rows have no
                    // duplicates.
                    Set<String> expanded = new LinkedHashSet<>(r.allowed());
                    for (String id : r.allowed()) {
                        // Add the offensive counterpart of each allowed aura when the catalog knows it.
                        legacy.counterpart().apply(id).ifPresent(off -> {
                            // A non-null lookup only means the id exists. A counterpart on the
                            // wrong tier is still added here and then dropped with a problem in
                            // the filtering below.
                            if (lookup.supportsTier(off) != null) expanded.add(off);
                        });
                    }
                    if (expanded.size() != r.allowed().size()) {
                        report.notes.add(source + ": '" + r.instrument()
                                + "' predates offensive auras — added the shipped counterpart"
                                + " in memory");
                        // The loop variable is rebound so the default check and allowed filtering
                        // below see the expanded list.
                        r = new Row(r.instrument(), r.defaultId(), List.copyOf(expanded), r.stringForm());
                    }
                }
            }
            // This has three outcomes: null means an unknown id, false means the wrong tier, and
            // true means the row is kept.
            Boolean defaultOk = lookup.supportsTier(r.defaultId());
            // This is computed before any put, so the note names the entry from the earlier layer
            // that survives the skip.
            String kept = keptNote(acc, r.instrument());
            if (defaultOk == null) {
                report.problems.add(source + ": '" + r.instrument() + "' default aura '"
                        + r.defaultId() + "' does not exist — row skipped" + kept);
                continue;
            }
            if (!defaultOk) {
                report.problems.add(source + ": '" + r.instrument() + "' default aura '"
                        + r.defaultId() + "' does not support the " + tierName
                        + " tier — row skipped" + kept);
                continue;
            }

            // The default passed the check above and parse always places it in allowed, so a
            // parsed row keeps its default here.
            List<String> allowed = new ArrayList<>();
            for (String id : r.allowed()) {
                Boolean ok = lookup.supportsTier(id);
                if (ok == null) {
                    report.problems.add(source + ": '" + r.instrument() + "' lists unknown aura '" + id + "' — dropped");
                } else if (!ok) {
                    report.problems.add(source + ": '" + r.instrument() + "' lists '" + id
                            + "', which does not support the " + tierName + " tier — dropped");
                } else if (!allowed.contains(id)) {
                    allowed.add(id);
                }
            }

            Entry previous = acc.get(r.instrument());
            // The same source applying twice replaces the entry without a note. Only a change of
            // layer or document is reported.
            if (previous != null && !sameNamespaceLayer(previous.source(), source)) {
                report.notes.add("'" + r.instrument() + "': " + source + " overrides " + previous.source());
            }
            // Replacing a key in a LinkedHashMap keeps its first insertion position, so order
            // follows the first layer that mapped the instrument.
            acc.put(r.instrument(), new Entry(r.defaultId(), List.copyOf(allowed), source));
        }
    }

    /**
     * Does this row still contain only curated-default vocabulary — the legacy default and/or
     * its offensive counterpart?
     */
    private static boolean isLegacyAllowed(Row r, String legacyDefault, LegacyPolicy legacy) {
        // With no counterpart, only the legacy default itself counts as untouched vocabulary. An
        // empty allowed list also returns true.
        Optional<String> counterpart = legacy.counterpart().apply(legacyDefault);
        for (String id : r.allowed()) {
            if (id.equals(legacyDefault)) continue;
            if (counterpart.isPresent() && counterpart.get().equals(id)) continue;
            return false;
        }
        return true;
    }

    /** An immutable snapshot of a merged table, in insertion order. */
    public static Map<String, Entry> freeze(Map<String, Entry> acc) {
        // The copy detaches the snapshot, so later changes to acc do not show through.
        return Collections.unmodifiableMap(new LinkedHashMap<>(acc));
    }

    private static String keptNote(Map<String, Entry> acc, String instrument) {
        Entry e = acc.get(instrument);
        // This is empty when no lower layer mapped the instrument, so the message ends at "row
        // skipped".
        return e == null ? "" : " (keeping '" + e.defaultId() + "' from " + e.source() + ")";
    }

    /** Whether two source labels name the same layer; an "overrides" note is only written when they differ. */
    private static boolean sameNamespaceLayer(String a, String b) {
        return a.equals(b);
    }

    /**
     * A loose item-id check: a lowercase resource id with exactly one colon and a non-empty
     * namespace and path.  Registry membership of the item itself is not required.
     */
    public static boolean isValidInstrumentKey(String key) {
        int colon = key.indexOf(':');
        // Rejects a missing or leading colon (":flute"), a trailing colon ("a:"), and a second
        // colon ("a:b:c").
        if (colon <= 0 || colon == key.length() - 1 || key.indexOf(':', colon + 1) >= 0) return false;
        String ns = key.substring(0, colon);
        String path = key.substring(colon + 1);
        return ns.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9_./-]+");
    }
}
