/*
 * Turns aura preset JSON into AuraPreset records. scan() walks the config auras folder in name
 * order, checks each file name as a preset id, parses the file and sorts the result into presets,
 * skipped files and malformed files. parseObject() is the single entry point for one document,
 * whatever its source: it reads the schema version and then read(), which combines
 * GameplayFingerprint's normalisers for gameplay keys with strict type checks for display and
 * metadata keys. A broken field throws the private Invalid exception, which is turned into a
 * Malformed outcome instead of escaping.
 */
package com.telvovel.effectiveinstruments.aura;

import com.telvovel.effectiveinstruments.EffectiveInstrumentsMod;
import com.telvovel.effectiveinstruments.util.ConfigIO;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Reads aura preset JSON: one object per preset, from a data pack ({@code presets/<id>.json}) or from the config
 * folder {@code config/effective_instruments/auras/<id>.json}.
 *
 * <p>The gameplay keys ({@code polarity}, {@code tiers}, {@code durationTicks}, {@code radius}, {@code effects},
 * {@code action}) read with the same defaults and bounds as {@link GameplayFingerprint}, so a preset and its
 * fingerprint always agree. Display keys: {@code displayName}, {@code description}, {@code color} ("RRGGBB"),
 * {@code sortOrder}, {@code enabled}, {@code showInSelector}, {@code icon}, {@code iconSelected}. Metadata:
 * {@code schemaVersion}, {@code provider} and {@code defaultDigest} (the digest of the default the file was
 * generated from). A shipped id falls back to its shipped name, description, color and sort order.
 */
public final class AuraJsonLoader {

    /** Same bound as the aura ids on the wire. */
    static final int MAX_ID_LENGTH = 64;
    /**
     * Lower-case letters, digits and underscores only; the length limit is checked separately in
     * isValidPresetId.
     */
    private static final Pattern ID = Pattern.compile("[a-z0-9_]+");
    /** Custom presets without a sort order come after every shipped group (0..410). */
    static final int DEFAULT_SORT_ORDER = 1000;
    /**
     * The README lives in the same folder as the presets; scan only reads names ending in .json,
     * so it is never parsed as a preset.
     */
    static final String README = "README.txt";

    /** The result of reading one preset document. */
    public sealed interface ParseOutcome {
        /**
         * Carries the finished preset; the id inside it is the one passed to parseObject, not a
         * key of the document.
         */
        record Ok(AuraPreset preset) implements ParseOutcome {}

        /** Deliberately not loaded (written for a newer build); not a problem. */
        record Skipped(String file, String reason) implements ParseOutcome {}

        /** Broken: reported as a problem. */
        record Malformed(String file, String reason) implements ParseOutcome {}
    }

    /**
     * What the config folder gave: the presets read, the skipped files as "file: reason", and the broken ones as
     * "{@code <id>.json}: reason".
     */
    public record LoadReport(List<AuraPreset> presets, List<String> skipped, List<String> malformed) {}

    /**
     * Static helpers only; not instantiable.
     */
    private AuraJsonLoader() {}

    /** {@code [a-z0-9_]+}, at most 64 characters. */
    public static boolean isValidPresetId(String id) {
        // Null, empty, over-long and mixed-case ids all fail. Example: "Night_Vision" fails on the
        // capital letters, while "night_vision" passes.
        return id != null && !id.isEmpty() && id.length() <= MAX_ID_LENGTH && ID.matcher(id).matches();
    }

    // ─── Config folder ────────────────────────────────────────────────────

    private static Path aurasDir() {
        // Resolved on each call from the FML config directory, so the path follows that directory
        // rather than a cached value.
        return FMLPaths.CONFIGDIR.get().resolve("effective_instruments").resolve("auras");
    }

    /** Creates the config {@code auras/} folder with a short README when it has none. I/O errors are only logged. */
    public static void ensureReadme() {
        Path readme = aurasDir().resolve(README);
        // An existing README is never overwritten, so whatever a server owner put in that file is
        // kept.
        if (Files.exists(readme)) return;
        try {
            // The folder is created together with the README, so the first call leaves an auras
            // folder ready for presets.
            Files.createDirectories(readme.getParent());
            ConfigIO.writeAtomically(readme, README_TEXT);
        } catch (IOException e) {
            EffectiveInstrumentsMod.LOGGER.warn("Could not write {}: {}", readme, e.toString());
        }
    }

    /** Reads every {@code <id>.json} of the config {@code auras/} folder, in file-name order. Never throws. */
    public static LoadReport scan() {
        List<AuraPreset> presets = new ArrayList<>();
        List<String> skipped = new ArrayList<>();
        List<String> malformed = new ArrayList<>();
        Path dir = aurasDir();
        // A missing folder is not a problem; the report is simply empty.
        if (!Files.isDirectory(dir)) return new LoadReport(presets, skipped, malformed);
        List<Path> files;
        try (Stream<Path> list = Files.list(dir)) {
            // Only regular files ending in .json are kept. Sorting Paths within one folder orders
            // them by file name, which fixes the order presets appear in the report.
            files = list.filter(p -> p.getFileName().toString().endsWith(".json") && Files.isRegularFile(p))
                    .sorted().toList();
        } catch (IOException | UncheckedIOException e) {
            // A folder that cannot be listed gives one malformed entry and no presets at all,
            // rather than a partial list.
            malformed.add("(folder) unreadable: " + e.getMessage());
            return new LoadReport(presets, skipped, malformed);
        }
        for (Path file : files) {
            String name = file.getFileName().toString();
            // The id is the file name minus ".json"; "haste.json" gives the id "haste".
            String id = name.substring(0, name.length() - ".json".length());
            // This label is what parseObject puts into Skipped and Malformed outcomes. Skipped
            // entries are reported with it, while malformed ones below use the bare file name.
            String label = "config auras/" + name;
            // A file whose name is not a valid id is reported and never opened.
            if (!isValidPresetId(id)) {
                malformed.add(name + ": preset id '" + id + "' must be [a-z0-9_]+ (at most 64 characters) — skipped");
                continue;
            }
            try {
                // The whole file is read as UTF-8. Gson syntax errors are RuntimeExceptions and
                // fall into the catch below.
                JsonElement el = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
                // A top-level array or primitive is malformed, not skipped.
                if (!el.isJsonObject()) {
                    malformed.add(name + ": not a JSON object");
                    continue;
                }
                ParseOutcome outcome = parseObject(id, label, el.getAsJsonObject());
                if (outcome instanceof ParseOutcome.Ok ok) {
                    presets.add(ok.preset());
                } else if (outcome instanceof ParseOutcome.Skipped sk) {
                    skipped.add(sk.file() + ": " + sk.reason());
                } else if (outcome instanceof ParseOutcome.Malformed m) {
                    malformed.add(name + ": " + m.reason());
                }
            } catch (IOException | RuntimeException e) {
                malformed.add(name + ": unreadable (" + e.getMessage() + ")");
            }
        }
        return new LoadReport(presets, skipped, malformed);
    }

    // ─── One document ─────────────────────────────────────────────────────

    /** A broken field; becomes {@link ParseOutcome.Malformed}. */
    private static final class Invalid extends Exception {
        /**
         * Built with suppression and stack traces turned off; only the message is used, as the
         * malformed reason.
         */
        Invalid(String message) { super(message, null, false, false); }
    }

    /**
     * Reads one preset object registered under {@code id} ({@code label} names its file in reports). A schema newer
     * than this build is skipped; a broken field makes the document malformed.
     */
    public static ParseOutcome parseObject(String id, String label, JsonObject obj) {
        try {
            int schema = 1; // a file without a version predates versioned presets
            // A schema field that is present but not a whole number throws Invalid, so the
            // document is malformed rather than read as version 1.
            if (present(obj, AuraSchema.FIELD)) schema = requireInt(obj, AuraSchema.FIELD);
            // Only newer schemas are skipped; older ones, and the default of 1, are read by the
            // same code.
            if (schema > AuraSchema.CURRENT_VERSION) {
                return new ParseOutcome.Skipped(label, AuraSchema.FIELD + " " + schema
                        + " is newer than supported (" + AuraSchema.CURRENT_VERSION + ") — file ignored");
            }
            return new ParseOutcome.Ok(read(id, schema, obj));
        } catch (Invalid e) {
            return new ParseOutcome.Malformed(label, e.getMessage());
        }
    }

    private static AuraPreset read(String id, int schema, JsonObject obj) throws Invalid {
        // The shipped entry, if any, supplies fallbacks for name, description, color and sort
        // order; it has no effect on gameplay keys.
        Optional<ShippedAuraDefaults.ShippedPreset> shipped = ShippedAuraDefaults.byId(id);

        // Gameplay: the fingerprint's normalisation, so both read a file the same way.
        Polarity polarity = "negative".equals(GameplayFingerprint.normalizePolarity(obj.get("polarity")))
                ? Polarity.NEGATIVE : Polarity.POSITIVE;
        Set<BuffTier> tiers = EnumSet.noneOf(BuffTier.class);
        // Any normalised tier other than "mobile" is taken as stationary; the set holds only what
        // normalizeTiers returns.
        for (String t : GameplayFingerprint.normalizeTiers(obj.get("tiers"))) {
            tiers.add(t.equals("mobile") ? BuffTier.MOBILE : BuffTier.STATIONARY);
        }
        int duration = GameplayFingerprint.normalizeDuration(obj.get("durationTicks"));
        // PRESENT_UNPARSEABLE marks a key that is present but not a whole number; a missing key
        // comes back as the fingerprint's default instead.
        if (duration == GameplayFingerprint.PRESENT_UNPARSEABLE) throw new Invalid("durationTicks must be a whole number");
        int radius = GameplayFingerprint.normalizeRadius(obj.get("radius"));
        if (radius == GameplayFingerprint.PRESENT_UNPARSEABLE) throw new Invalid("radius must be a whole number");
        List<AuraPreset.EffectEntry> effects = readEffects(obj);
        // Without an object action, the preset keeps its effects list as a legacy effect action.
        AuraAction action = new AuraAction.LegacyEffects(effects);
        JsonElement a = obj.get("action");
        // A non-object action reads as absent, as in the fingerprint.
        if (a != null && a.isJsonObject()) {
            action = readAction(a.getAsJsonObject(), effects);
            // A spell performs no potion effects.
            if (action instanceof AuraAction.SpellCast) effects = List.of();
        }

        // A missing provider means NONE; an unknown provider string makes the document malformed.
        PresetMetadata.ProviderOverride provider = PresetMetadata.ProviderOverride.NONE;
        if (present(obj, "provider")) {
            String raw = requireString(obj, "provider");
            provider = PresetMetadata.ProviderOverride.fromJson(raw);
            if (provider == null) throw new Invalid("unknown provider '" + raw + "'");
        }
        // The fingerprint is computed from the raw object, not from the values read above, so it
        // reflects exactly what the file says.
        String fingerprint = GameplayFingerprint.of(obj);
        // Null when the file records no default digest.
        String digest = present(obj, "defaultDigest") ? requireString(obj, "defaultDigest") : null;

        // Display and selection.
        Component name = Component.m_237113_(present(obj, "displayName") ? requireString(obj, "displayName")
                : shipped.map(ShippedAuraDefaults.ShippedPreset::displayName).orElse(id));
        String shippedDescription = shipped.map(ShippedAuraDefaults.ShippedPreset::description).orElse("");
        // A custom id with no description ends up with an empty description.
        String descriptionText = present(obj, "description") ? requireString(obj, "description") : shippedDescription;
        // "Default" means absent or still the shipped text, so a generated file keeps following its spell.
        boolean descriptionIsDefault = !present(obj, "description")
                || (shipped.isPresent() && descriptionText.equals(shippedDescription));
        // The shipped color is a hex string parsed in base 16; a custom preset without a color is
        // white (0xFFFFFF).
        int color = present(obj, "color") ? readColor(obj.get("color"))
                : shipped.map(s -> Integer.parseInt(s.color(), 16)).orElse(0xFFFFFF);
        // Without a sort order, a custom preset falls back to DEFAULT_SORT_ORDER and a shipped one
        // to its shipped value.
        int sortOrder = present(obj, "sortOrder") ? requireInt(obj, "sortOrder")
                : shipped.map(ShippedAuraDefaults.ShippedPreset::sortOrder).orElse(DEFAULT_SORT_ORDER);
        // Absent means enabled; a present value must be a real boolean, so "false" in quotes makes
        // the file malformed.
        boolean enabled = !present(obj, "enabled") || requireBoolean(obj, "enabled");
        // Offensive presets stay out of the stationary selector unless they ask to be shown.
        boolean showInSelector = present(obj, "showInSelector") ? requireBoolean(obj, "showInSelector")
                : polarity != Polarity.NEGATIVE;
        // Icon paths are derived from the id. Example: the id "haste" gives
        // effectiveinstruments:textures/gui/aura_haste.png and ..._selected.png.
        String defaultIcon = "effectiveinstruments:textures/gui/aura_" + id + ".png";
        String defaultSelected = "effectiveinstruments:textures/gui/aura_" + id + "_selected.png";
        String icon = present(obj, "icon") ? requireString(obj, "icon") : defaultIcon;
        String iconSelected = present(obj, "iconSelected") ? requireString(obj, "iconSelected") : defaultSelected;
        // Both icons must equal their derived defaults for the flag to be set; a custom selected
        // icon alone clears it.
        boolean iconIsDefault = icon.equals(defaultIcon) && iconSelected.equals(defaultSelected);

        PresetMetadata meta = new PresetMetadata(schema, provider, fingerprint, digest,
                descriptionIsDefault, iconIsDefault);
        // The icon strings are only checked as valid ids here, through location(); a malformed one
        // makes the whole document malformed.
        return new AuraPreset(id, name, Component.m_237113_(descriptionText), color, effects, duration, radius,
                enabled, sortOrder, location(icon, "icon"), location(iconSelected, "iconSelected"), tiers,
                showInSelector, polarity, action, meta);
    }

    private static List<AuraPreset.EffectEntry> readEffects(JsonObject obj) throws Invalid {
        List<AuraPreset.EffectEntry> out = new ArrayList<>();
        // A missing effects key gives an empty list; AuraApplicator then reaches no targets for
        // this preset.
        if (!present(obj, "effects")) return out;
        JsonElement el = obj.get("effects");
        if (!el.isJsonArray()) throw new Invalid("effects must be an array");
        for (JsonElement e : el.getAsJsonArray()) {
            // Entries the fingerprint skips are skipped here too.
            if (!e.isJsonObject()) continue;
            JsonObject entry = e.getAsJsonObject();
            if (!entry.has("effect") || !entry.get("effect").isJsonPrimitive()) continue;
            String effectId = GameplayFingerprint.normalizeId(entry.get("effect").getAsString());
            if (effectId.isEmpty()) continue;
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(location(effectId, "effect"));
            // A well-formed id that names no registered effect is an error, unlike the entries
            // skipped above.
            if (effect == null) throw new Invalid("unknown effect '" + effectId + "'");
            int amplifier = 0;
            if (entry.has("amplifier")) {
                // An amplifier key holding JSON null is not a whole number either, so it makes the
                // document malformed.
                Integer amp = wholeNumber(entry.get("amplifier"));
                if (amp == null) throw new Invalid("amplifier of '" + effectId + "' must be a whole number");
                // Out-of-range amplifiers are clamped rather than rejected. Example: -1 becomes 0,
                // and anything above MAX_AMPLIFIER becomes MAX_AMPLIFIER.
                amplifier = Math.max(0, Math.min(GameplayFingerprint.MAX_AMPLIFIER, amp));
            }
            out.add(new AuraPreset.EffectEntry(effect, amplifier));
        }
        return out;
    }

    private static AuraAction readAction(JsonObject action, List<AuraPreset.EffectEntry> effects) throws Invalid {
        if (!present(action, "type")) throw new Invalid("action has no 'type'");
        // Case and surrounding spaces in the type are ignored.
        String type = requireString(action, "type").trim().toLowerCase(Locale.ROOT);
        // An explicit legacy action behaves the same as no action at all.
        if (type.equals(AuraAction.LegacyEffects.TYPE)) return new AuraAction.LegacyEffects(effects);
        // Any type other than the two known ones makes the document malformed.
        if (!type.equals(AuraAction.SpellCast.TYPE_IRONS)) throw new Invalid("unknown action type '" + type + "'");
        if (!present(action, "spell")) throw new Invalid("action has no 'spell'");
        String spell = GameplayFingerprint.normalizeId(requireString(action, "spell"));
        if (spell.isEmpty()) throw new Invalid("action has no 'spell'");
        // The spell level defaults to 1 and is not bounded here.
        int level = present(action, "spellLevel") ? requireInt(action, "spellLevel") : 1;
        AuraAction.Placement placement = AuraAction.Placement.PERFORMER;
        if (present(action, "placement")) {
            String raw = requireString(action, "placement");
            placement = AuraAction.Placement.fromJson(raw);
            if (placement == null) throw new Invalid("unknown placement '" + raw + "'");
        }
        // Without a minimum interval the value is 0.
        int interval = present(action, "minimumIntervalTicks") ? requireInt(action, "minimumIntervalTicks") : 0;
        return new AuraAction.SpellCast(AuraAction.SpellCast.PROVIDER_IRONS, location(spell, "spell"), level,
                placement, interval);
    }

    // ─── Field helpers ────────────────────────────────────────────────────

    /** A key counts as absent when missing or JSON null. */
    private static boolean present(JsonObject obj, String key) {
        // Both a missing key and an explicit JSON null count as absent, so "color": null falls
        // back exactly as an omitted color does.
        JsonElement el = obj.get(key);
        return el != null && !el.isJsonNull();
    }

    /**
     * Every caller checks present() first, so the element is never null here; a number or boolean
     * in place of a string fails.
     */
    private static String requireString(JsonObject obj, String key) throws Invalid {
        JsonElement el = obj.get(key);
        if (!el.isJsonPrimitive() || !el.getAsJsonPrimitive().isString()) throw new Invalid(key + " must be a string");
        return el.getAsString();
    }

    /**
     * Strict: only JSON true or false are accepted, not strings or numbers.
     */
    private static boolean requireBoolean(JsonObject obj, String key) throws Invalid {
        JsonElement el = obj.get(key);
        if (!el.isJsonPrimitive() || !el.getAsJsonPrimitive().isBoolean()) throw new Invalid(key + " must be true or false");
        return el.getAsBoolean();
    }

    /**
     * Only called for present keys; shares wholeNumber's rules, so 3.0 passes and 3.5 fails.
     */
    private static int requireInt(JsonObject obj, String key) throws Invalid {
        Integer v = wholeNumber(obj.get(key));
        if (v == null) throw new Invalid(key + " must be a whole number");
        return v;
    }

    /** A whole JSON number in int range, else null ({@code 7.5} and {@code "7"} do not count). */
    @Nullable
    private static Integer wholeNumber(JsonElement el) {
        // Numeric strings are not numbers here: "7" returns null.
        if (!el.isJsonPrimitive() || !el.getAsJsonPrimitive().isNumber()) return null;
        double d = el.getAsDouble();
        // A value counts if it has no fraction and fits in an int. Example: 7.0 gives 7, while 7.5
        // and 3e9 give null.
        if (d != Math.rint(d) || d > Integer.MAX_VALUE || d < Integer.MIN_VALUE) return null;
        return (int) d;
    }

    /** "RRGGBB" (a leading '#' allowed) or a number 0..0xFFFFFF. */
    private static int readColor(JsonElement el) throws Invalid {
        // A string must be exactly six hex digits after trimming and an optional '#'. Example:
        // "#7FDBCA" gives 0x7FDBCA.
        if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString()) {
            String s = el.getAsString().trim();
            if (s.startsWith("#")) s = s.substring(1);
            if (s.matches("[0-9a-fA-F]{6}")) return Integer.parseInt(s, 16);
        } else {
            // A numeric color must lie in 0..0xFFFFFF; 16777216 is refused.
            Integer v = wholeNumber(el);
            if (v != null && v >= 0 && v <= 0xFFFFFF) return v;
        }
        throw new Invalid("color must be \"RRGGBB\"");
    }

    private static ResourceLocation location(String raw, String key) throws Invalid {
        // Checks the text as a resource location before building it, so a bad id raises Invalid
        // and not the constructor's own exception.
        if (!ResourceLocation.m_135830_(raw)) throw new Invalid(key + " '" + raw + "' is not a valid id");
        return new ResourceLocation(raw);
    }

    private static final String README_TEXT = """
            Effective Instruments: aura presets of this server
            ===================================================

            Each <id>.json file here defines the aura preset <id> ([a-z0-9_], at most 64 characters).
            It overrides a data-pack preset with the same id; a file that is still an untouched copy of a
            shipped default does not. The files are read when the aura data reloads (/reload) and only
            while the server config allows config overrides.

            Keys (all optional):
              "schemaVersion": 3
              "displayName": "Zephyr's Blessing",  "description": "...",  "color": "7FDBCA"
              "polarity": "positive" | "negative"
              "tiers": ["stationary"] and/or ["mobile"]          (default ["stationary"])
              "durationTicks": 20..6000                            (default 160)
              "radius": 1..64                                      (default: the tier's radius)
              "effects": [{"effect": "minecraft:speed", "amplifier": 0..4}]
              "action": {"type": "irons_spell", "spell": "irons_spellbooks:heal", "spellLevel": 1,
                         "placement": "performer" | "performer_ground", "minimumIntervalTicks": 0}
              "provider": "auto" | "legacy" | "irons_spells"
              "enabled": true,  "sortOrder": 1000,  "showInSelector": true
              "icon": "<namespace>:textures/gui/<file>.png",  "iconSelected": "..."
            """;
}
