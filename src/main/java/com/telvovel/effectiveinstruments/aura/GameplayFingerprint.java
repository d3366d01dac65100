package com.telvovel.effectiveinstruments.aura;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import javax.annotation.Nullable;

/**
 * Identity key built from the gameplay consequence fields of a row: polarity, tiers, duration, radius, effects and
 * action. Fields are normalized so that a missing field and its stated default produce the same canonical string,
 * and tiers and effects are order-independent.
 */
public final class GameplayFingerprint {

    /** Defaults and bounds — a missing field reads as its default, so explicit and implicit defaults hash identically. */
    static final int DEFAULT_DURATION = 160;
    /**
     * Duration bounds in ticks: 20 to 6000.
     */
    static final int MIN_DURATION = 20;
    static final int MAX_DURATION = 20 * 300;
    static final int MIN_RADIUS = 1;
    static final int MAX_RADIUS = 64;
    static final int MAX_AMPLIFIER = 4;

    private GameplayFingerprint() {}

    /** Build the canonical string for a row. */
    public static String of(JsonObject root) {
        String polarity = normalizePolarity(root.get("polarity"));
        List<String> tiers = normalizeTiers(root.get("tiers"));
        int duration = normalizeDuration(root.get("durationTicks"));
        int radius = normalizeRadius(root.get("radius"));
        List<String> effects = normalizeEffects(root.get("effects"));
        // A non-object action reads the same as an absent one, giving "action=none".
        String action = root.has("action") && root.get("action").isJsonObject()
                ? normalizeAction(root.getAsJsonObject("action"))
                : null;
        return canonical(polarity, tiers, duration, radius, effects, action);
    }

    /** Assemble the canonical string from already-normalized fields. */
    public static String canonical(String polarity, List<String> tiers, int duration,
                                   int radius, List<String> effects, @Nullable String action) {
        // tiers and effects are kept as SETS: authored order carries no meaning.
        List<String> sortedTiers = new ArrayList<>(new TreeSet<>(tiers));
        // Effects are sorted but not deduplicated, so listing one effect twice changes the key;
        // tiers lose duplicates in the TreeSet.
        List<String> sortedEffects = new ArrayList<>(effects);
        Collections.sort(sortedEffects);

        return "polarity=" + polarity
                + ";tiers=" + String.join(",", sortedTiers)
                + ";duration=" + duration
                + ";radius=" + radius
                + ";effects=" + String.join(",", sortedEffects)
                + ";action=" + (action == null ? "none" : action);
    }

    /** The first 96 bits of the SHA-256 of the canonical string, as hex. */
    public static String digest(String canonical) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(canonical.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("sha256:");
            // 12 bytes give 96 bits, written as 24 hex characters after the "sha256:" prefix.
            for (int i = 0; i < 12; i++) {
                sb.append(String.format(Locale.ROOT, "%02x", hash[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform; fall back to the raw canonical string.
            return "raw:" + canonical;
        }
    }

    // ------------------------------------------------------------------------------------------------------------
    // Normalization. Each field reads as its default when absent.
    // ------------------------------------------------------------------------------------------------------------

    static String normalizePolarity(@Nullable JsonElement el) {
        // Anything but the three negative spellings, including a non-primitive element, reads as
        // positive.
        if (el == null || !el.isJsonPrimitive()) return "positive";
        String raw = el.getAsString().trim().toLowerCase(Locale.ROOT);
        return switch (raw) {
            case "negative", "offensive", "debuff" -> "negative";
            default -> "positive";
        };
    }

    static List<String> normalizeTiers(@Nullable JsonElement el) {
        TreeSet<String> out = new TreeSet<>();
        if (el != null && el.isJsonArray()) {
            for (JsonElement t : el.getAsJsonArray()) {
                if (!t.isJsonPrimitive()) continue;
                String raw = t.getAsString().trim().toLowerCase(Locale.ROOT);
                // Unknown tier names are dropped, so a list holding only unknown names reads as
                // the default.
                if (raw.equals("stationary") || raw.equals("mobile")) out.add(raw);
            }
        }
        if (out.isEmpty()) out.add("stationary"); // the default tier set
        return new ArrayList<>(out);
    }

    /** Sentinel for "present but unparseable": outside every legal value, so it never reads as a default. */
    static final int PRESENT_UNPARSEABLE = Integer.MIN_VALUE;

    static int normalizeDuration(@Nullable JsonElement el) {
        Integer v = asInt(el);
        // Only JSON numbers parse; a string such as "160" is present but unparseable and never
        // matches the default. Example: 5 clamps to 20, 9000 to 6000.
        if (v == null) return el == null ? DEFAULT_DURATION : PRESENT_UNPARSEABLE;
        return Math.max(MIN_DURATION, Math.min(MAX_DURATION, v));
    }

    /** Absent or negative reads as {@code -1}, unparseable as {@link #PRESENT_UNPARSEABLE}; otherwise clamped. */
    static int normalizeRadius(@Nullable JsonElement el) {
        Integer v = asInt(el);
        // Absent and any negative value share -1; 0 clamps to 1 and 100 to 64.
        if (v == null) return el == null ? -1 : PRESENT_UNPARSEABLE;
        if (v < 0) return -1;
        return Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, v));
    }

    static List<String> normalizeEffects(@Nullable JsonElement el) {
        List<String> out = new ArrayList<>();
        if (el == null || !el.isJsonArray()) return out;
        for (JsonElement e : el.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            JsonObject obj = e.getAsJsonObject();
            if (!obj.has("effect") || !obj.get("effect").isJsonPrimitive()) continue;
            String id = normalizeId(obj.get("effect").getAsString());
            if (id.isEmpty()) continue;
            // A missing amplifier is 0 and an out-of-range one is clamped, so "speed" with 7 reads
            // as minecraft:speed@4.
            Integer amp = obj.has("amplifier") ? asInt(obj.get("amplifier")) : Integer.valueOf(0);
            // An unparseable amplifier reads as -1.
            int a = amp == null ? -1 : Math.max(0, Math.min(MAX_AMPLIFIER, amp));
            out.add(id + "@" + a);
        }
        return out;
    }

    static String normalizeAction(JsonObject action) {
        // A missing type reads as "?"; type is lowercased and placement uppercased, so their case
        // never changes the key.
        String type = stringOr(action.get("type"), "?").toLowerCase(Locale.ROOT);
        String spell = normalizeId(stringOr(action.get("spell"), ""));
        Integer level = asInt(action.get("spellLevel"));
        String placement = stringOr(action.get("placement"), "").toUpperCase(Locale.ROOT);
        Integer interval = asInt(action.get("minimumIntervalTicks"));
        return type
                + "(" + spell
                + ",level=" + (level == null ? "default" : level)
                + ",placement=" + (placement.isEmpty() ? "default" : placement)
                + ",interval=" + (interval == null ? "default" : interval)
                + ")";
    }

    static String normalizeId(String raw) {
        String s = raw.trim().toLowerCase(Locale.ROOT);
        if (s.isEmpty()) return "";
        // Ids without a namespace get "minecraft:", so "speed" and "minecraft:speed" give the same
        // key.
        return s.indexOf(':') >= 0 ? s : "minecraft:" + s;
    }

    /** A whole number or nothing — {@code 7.5} must not silently become {@code 7}. */
    @Nullable
    private static Integer asInt(@Nullable JsonElement el) {
        if (el == null || !el.isJsonPrimitive() || !el.getAsJsonPrimitive().isNumber()) return null;
        double d = el.getAsDouble();
        // Example: 7.0 gives 7, 7.5 gives null.
        if (Double.isNaN(d) || Double.isInfinite(d) || d != Math.rint(d)) return null;
        // Range check comes before the cast, because casting a larger double would narrow it to
        // Integer.MAX_VALUE.
        if (d > Integer.MAX_VALUE || d < Integer.MIN_VALUE) return null;
        return (int) d;
    }

    private static String stringOr(@Nullable JsonElement el, String def) {
        return el != null && el.isJsonPrimitive() ? el.getAsString().trim() : def;
    }
}
