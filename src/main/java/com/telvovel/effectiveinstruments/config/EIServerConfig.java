/*
 * Defines every server-side tuning value in one static block, in sections for auras, duets,
 * durability, irons_spellbooks and npcs, with one nested subsection per supported NPC mod, and
 * then builds SPEC. The fields are public and are read either directly or through safe(), which
 * catches the IllegalStateException Forge throws before the world's config is loaded and returns
 * the caller's fallback. The *Safe helpers at the end fix those fallbacks for the most-used
 * values, each equal to its defined default.
 */
package com.telvovel.effectiveinstruments.config;

import com.telvovel.effectiveinstruments.spell.SpellProviderMode;
import com.telvovel.effectiveinstruments.spell.SpellResourceMode;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The per-world server config ({@code effectiveinstruments-server.toml}). Loaded on both sides (the client reads the
 * anvil bonus for its preview), so it touches no client class. Most values are read live at each use, through
 * {@link #safe} so an unloaded config falls back to the default the caller names.
 */
public final class EIServerConfig {

    /**
     * Assigned once, last in the static block, after every define has run.
     */
    public static final ForgeConfigSpec SPEC;

    // auras
    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.BooleanValue OFFENSIVE_AURAS_ENABLED;
    public static final ForgeConfigSpec.IntValue NOTE_THRESHOLD_MIN;
    public static final ForgeConfigSpec.IntValue NOTE_THRESHOLD_WINDOW_TICKS;
    public static final ForgeConfigSpec.IntValue NOTE_WINDOW_TICKS;
    public static final ForgeConfigSpec.IntValue STATIONARY_PULSE_INTERVAL_TICKS;
    public static final ForgeConfigSpec.IntValue MOBILE_PULSE_INTERVAL_TICKS;
    public static final ForgeConfigSpec.IntValue MOBILE_DEFAULT_RADIUS;
    public static final ForgeConfigSpec.BooleanValue SUPPRESS_MOBILE_WHEN_STATIONARY_ACTIVE;
    public static final ForgeConfigSpec.BooleanValue ALLOW_CONFIG_OVERRIDES;
    public static final ForgeConfigSpec.BooleanValue ALLOW_OPERATOR_MAPPING_EDITS;
    // duets
    public static final ForgeConfigSpec.BooleanValue DUETS_ENABLED;
    public static final ForgeConfigSpec.IntValue DUETS_RANGE;
    public static final ForgeConfigSpec.IntValue DUETS_CUE_COOLDOWN_TICKS;
    public static final ForgeConfigSpec.BooleanValue DUETS_SOUND;
    // durability
    public static final ForgeConfigSpec.BooleanValue DURABILITY_ENABLED;
    public static final ForgeConfigSpec.IntValue DURABILITY_DEFAULT_MAX;
    public static final ForgeConfigSpec.BooleanValue DURABILITY_CREATIVE_IMMUNITY;
    public static final ForgeConfigSpec.IntValue DURABILITY_COST_PER_NOTE;
    public static final ForgeConfigSpec.IntValue DURABILITY_COST_PER_MOBILE_PULSE;
    public static final ForgeConfigSpec.IntValue OFFENSIVE_DURABILITY_COST_MULT;
    public static final ForgeConfigSpec.BooleanValue PRACTICE_MODE_WEARS_INSTRUMENT;
    public static final ForgeConfigSpec.IntValue DURABILITY_ANVIL_REPAIR_BONUS_PERCENT;
    // Iron's Spells 'n Spellbooks
    public static final ForgeConfigSpec.EnumValue<SpellProviderMode> IRONS_PROVIDER_MODE;
    public static final ForgeConfigSpec.BooleanValue IRONS_REPLACE_BUILT_IN_DEFAULTS;
    public static final ForgeConfigSpec.EnumValue<SpellResourceMode> IRONS_RESOURCE_MODE;
    public static final ForgeConfigSpec.BooleanValue IRONS_RESPECT_SHARED_SPELL_COOLDOWNS;
    public static final ForgeConfigSpec.IntValue IRONS_MIN_PERFORMANCE_WARMUP_TICKS;
    public static final ForgeConfigSpec.IntValue IRONS_STATIONARY_MIN_CAST_INTERVAL_TICKS;
    public static final ForgeConfigSpec.IntValue IRONS_MOBILE_MIN_CAST_INTERVAL_TICKS;
    public static final ForgeConfigSpec.DoubleValue IRONS_MOBILE_RADIUS_MULTIPLIER;
    public static final ForgeConfigSpec.IntValue IRONS_MAX_SPELL_COMMITS_PER_LEVEL_TICK;
    public static final ForgeConfigSpec.IntValue IRONS_MAX_OWNED_SPELL_ENTITIES_PER_PERFORMER;
    public static final ForgeConfigSpec.IntValue IRONS_MAX_ACTIVE_FIELD_FAMILIES_PER_PERFORMER;
    public static final ForgeConfigSpec.BooleanValue IRONS_ALLOW_MOB_TRANSFORMATIONS;
    public static final ForgeConfigSpec.BooleanValue IRONS_DEBUG_SPELLS;
    // NPCs
    public static final ForgeConfigSpec.BooleanValue NPCS_ENABLED;
    public static final ForgeConfigSpec.BooleanValue NPCS_ALLOW_PERFORMERS;
    public static final ForgeConfigSpec.BooleanValue NPCS_ALLOW_TARGETS;
    public static final ForgeConfigSpec.BooleanValue NPCS_RESPECT_SCOREBOARD_TEAMS;
    public static final ForgeConfigSpec.BooleanValue NPCS_COMPANION_CONTROLS;
    public static final ForgeConfigSpec.BooleanValue NPCS_ENEMY_BARDS;
    public static final ForgeConfigSpec.BooleanValue NPCS_REQUIRE_OWNER_ONLINE;
    public static final ForgeConfigSpec.BooleanValue NPCS_CUE_ENABLED;
    public static final ForgeConfigSpec.DoubleValue NPCS_CUE_VOLUME;
    public static final ForgeConfigSpec.IntValue NPCS_PERFORMER_SCAN_INTERVAL_TICKS;
    public static final ForgeConfigSpec.IntValue NPCS_MAX_PERFORMERS_PER_CHUNK;
    public static final ForgeConfigSpec.IntValue NPCS_MAX_PERFORMERS_PER_OWNER;
    public static final ForgeConfigSpec.IntValue NPCS_MAX_PERFORMERS_PER_SERVER;
    public static final ForgeConfigSpec.IntValue NPCS_MAX_TARGETS_PER_TICK_PER_PERFORMER;
    public static final ForgeConfigSpec.DoubleValue NPCS_PERFORMER_AURA_RADIUS_MULTIPLIER;
    public static final ForgeConfigSpec.BooleanValue NPCS_RECRUITS_ENABLED;
    public static final ForgeConfigSpec.BooleanValue NPCS_RECRUITS_ALLOW_PERFORMERS;
    public static final ForgeConfigSpec.BooleanValue NPCS_RECRUITS_ALLOW_OFFENSIVE_AURAS;
    public static final ForgeConfigSpec.BooleanValue NPCS_RECRUITS_RESPECT_FACTION;
    public static final ForgeConfigSpec.BooleanValue NPCS_GUARDVILLAGERS_ENABLED;
    public static final ForgeConfigSpec.BooleanValue NPCS_GUARDVILLAGERS_ALLOW_PERFORMERS;
    public static final ForgeConfigSpec.BooleanValue NPCS_EASY_NPC_ENABLED;
    public static final ForgeConfigSpec.BooleanValue NPCS_EASY_NPC_ALLOW_PERFORMERS;
    public static final ForgeConfigSpec.BooleanValue NPCS_DOGGYTALENTS_ENABLED;
    public static final ForgeConfigSpec.BooleanValue NPCS_DOGGYTALENTS_ALLOW_PERFORMERS;
    public static final ForgeConfigSpec.BooleanValue NPCS_DOGGYTALENTS_REQUIRE_SITTING_OR_DOCILE;
    public static final ForgeConfigSpec.BooleanValue NPCS_IRONS_SPELLBOOKS_ENABLED;
    public static final ForgeConfigSpec.BooleanValue NPCS_IRONS_SPELLBOOKS_ALLOW_PERFORMERS;
    public static final ForgeConfigSpec.BooleanValue NPCS_ARS_NOUVEAU_ENABLED;
    public static final ForgeConfigSpec.BooleanValue NPCS_ARS_NOUVEAU_ALLOW_STARBUNCLE;
    public static final ForgeConfigSpec.BooleanValue NPCS_ARS_NOUVEAU_ALLOW_FAMILIARS;
    public static final ForgeConfigSpec.BooleanValue NPCS_TOUHOU_LITTLE_MAID_ENABLED;
    public static final ForgeConfigSpec.BooleanValue NPCS_TOUHOU_LITTLE_MAID_ALLOW_PERFORMERS;
    public static final ForgeConfigSpec.BooleanValue NPCS_TOUHOU_LITTLE_MAID_ALLOW_OFFENSIVE_AURAS;
    public static final ForgeConfigSpec.BooleanValue NPCS_MCA_ENABLED;
    public static final ForgeConfigSpec.BooleanValue NPCS_MCA_RESPECT_RELATIONSHIPS;
    public static final ForgeConfigSpec.BooleanValue NPCS_PEHKUI_RESPECT_SCALE_FOR_RADIUS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.comment("Auras projected by performing musicians").push("auras");
        // Read before load through aurasEnabledSafe, which assumes true, matching this default.
        ENABLED = b.comment("Master switch: with it off no aura or spell is performed.")
                .define("enabled", true);
        OFFENSIVE_AURAS_ENABLED = b.comment("Whether offensive (negative) auras may be performed.")
                .define("offensiveAurasEnabled", true);
        // With the defaults of 1 note and 100 ticks, one note in the last five seconds (at 20
        // ticks per second) is enough; setting 4 requires four notes inside the same window.
        NOTE_THRESHOLD_MIN = b.comment("Notes needed inside the note window before an aura activates.")
                .defineInRange("noteThresholdMin", 1, 1, 999);
        // Capped at 1200 ticks, which is one minute at 20 ticks per second.
        NOTE_THRESHOLD_WINDOW_TICKS = b.comment("Ticks over which notes are counted against noteThresholdMin.")
                .defineInRange("noteThresholdWindowTicks", 100, 1, 1200);
        // Default 60 ticks: a stationary performance ends after three seconds without a note.
        NOTE_WINDOW_TICKS = b.comment("A stationary performance ends once this many ticks pass without a note.")
                .defineInRange("noteWindowTicks", 60, 1, 1200);
        // Stationary pulses are capped at 200 ticks, while mobile pulses may be as slow as 1200.
        STATIONARY_PULSE_INTERVAL_TICKS = b.comment("Ticks between two pulses of a stationary aura.")
                .defineInRange("stationaryPulseIntervalTicks", 20, 1, 200);
        MOBILE_PULSE_INTERVAL_TICKS = b.comment("Ticks between two pulses of a mobile aura.")
                .defineInRange("mobilePulseIntervalTicks", 20, 1, 1200);
        // Mobile auras default to an 8-block radius and cannot exceed 64.
        MOBILE_DEFAULT_RADIUS = b.comment("Radius in blocks of a mobile aura that sets none of its own.")
                .defineInRange("mobileDefaultRadius", 8, 1, 64);
        SUPPRESS_MOBILE_WHEN_STATIONARY_ACTIVE = b.comment("An active stationary performance suppresses the performer's mobile aura.")
                .define("suppressMobileWhenStationaryActive", true);
        // Read before load through allowConfigOverridesSafe, which also assumes true.
        ALLOW_CONFIG_OVERRIDES = b.comment("Layer the files of config/effective_instruments/ (auras/, mapping and durability files) over the data packs.")
                .define("allowConfigOverrides", true);
        ALLOW_OPERATOR_MAPPING_EDITS = b.comment("Allow /effectiveinstruments mapping edits and apply the world's operator overrides.")
                .define("allowOperatorMappingEdits", true);
        b.pop();

        b.comment("Duet cues between performers playing near each other").push("duets");
        // Key path duets.enabled, separate from auras.enabled, because define names are relative
        // to the section pushed last.
        DUETS_ENABLED = b.define("enabled", true);
        DUETS_RANGE = b.comment("Distance in blocks within which performers form a duet.")
                .defineInRange("range", 8, 1, 64);
        // At least 20 ticks between cues of one group; the default of 200 ticks is ten seconds.
        DUETS_CUE_COOLDOWN_TICKS = b.comment("Ticks between two cues of the same group.")
                .defineInRange("cueCooldownTicks", 200, 20, 72000);
        DUETS_SOUND = b.comment("Whether a duet cue plays a chime.")
                .define("sound", true);
        b.pop();

        b.comment("Instrument wear and repair").push("durability");
        DURABILITY_ENABLED = b.comment("Instruments wear while played and go silent when broken.")
                .define("enabled", true);
        // The upper bound is InstrumentDurabilityConfig.MAX_DURABILITY_CAP, so this default can
        // never be set above that cap. getDurabilityDefaultMaxSafe returns 1200 before load.
        DURABILITY_DEFAULT_MAX = b.comment("Durability of a tracked instrument whose durability row gives no maxDurability.")
                .defineInRange("defaultMax", 1200, 1, InstrumentDurabilityConfig.MAX_DURABILITY_CAP);
        DURABILITY_CREATIVE_IMMUNITY = b.comment("Creative-mode players cause no wear.")
                .define("creativeImmunity", true);
        // At the defaults, an instrument with 1200 durability covers 1200 stationary notes at a
        // cost of 1 each; a cost of 0 makes notes free.
        DURABILITY_COST_PER_NOTE = b.comment("Wear per note played on a stationary instrument (0 = free).")
                .defineInRange("costPerNote", 1, 0, 64);
        DURABILITY_COST_PER_MOBILE_PULSE = b.comment("Wear per pulse of a mobile aura (0 = free).")
                .defineInRange("costPerMobilePulse", 1, 0, 64);
        // The range starts at 1, so the multiplier can never lower or cancel wear.
        OFFENSIVE_DURABILITY_COST_MULT = b.comment("Wear multiplier while an offensive aura plays.")
                .defineInRange("offensiveCostMultiplier", 2, 1, 64);
        PRACTICE_MODE_WEARS_INSTRUMENT = b.comment("Whether playing with the aura switched off (practice) still wears the instrument.")
                .define("practiceModeWearsInstrument", true);
        // Example: at 12 percent, combining two instruments with a maximum of 1200 adds 144
        // points.
        DURABILITY_ANVIL_REPAIR_BONUS_PERCENT = b.comment("Percent of the maximum added when two identical instruments are combined on an anvil.")
                .defineInRange("anvilRepairBonusPercent", 12, 0, 100);
        b.pop();

        b.comment("Iron's Spells 'n Spellbooks").push("irons_spellbooks");
        // Stored by constant name; an unknown name in the file is corrected to AUTO when it loads.
        IRONS_PROVIDER_MODE = b.comment("AUTO: spells when Iron's is present, legacy effects otherwise; LEGACY: always legacy effects; IRON_SPELLS: always spells.")
                .defineEnum("providerMode", SpellProviderMode.AUTO);
        IRONS_REPLACE_BUILT_IN_DEFAULTS = b.comment("Untouched shipped auras perform their catalogued spell instead of potion effects.")
                .define("replaceBuiltInDefaults", true);
        IRONS_RESOURCE_MODE = b.comment("INSTRUMENT: casts cost only instrument wear; MANA_AND_INSTRUMENT: players also pay mana.")
                .defineEnum("resourceMode", SpellResourceMode.INSTRUMENT);
        IRONS_RESPECT_SHARED_SPELL_COOLDOWNS = b.comment("Performance casts share the performer's spell cooldowns.")
                .define("respectSharedSpellCooldowns", true);
        // A value of 0 allows the first cast as soon as the performance starts.
        IRONS_MIN_PERFORMANCE_WARMUP_TICKS = b.comment("Ticks a performance must last before its first cast.")
                .defineInRange("minPerformanceWarmupTicks", 20, 0, 1200);
        // Stationary and mobile cast intervals default to 100 and 160 ticks (five and eight
        // seconds), and both ranges allow 0.
        IRONS_STATIONARY_MIN_CAST_INTERVAL_TICKS = b.defineInRange("stationaryMinCastIntervalTicks", 100, 0, 12000);
        IRONS_MOBILE_MIN_CAST_INTERVAL_TICKS = b.defineInRange("mobileMinCastIntervalTicks", 160, 0, 12000);
        // Example: at the default 0.75, a spell with an 8-block radius reaches 6 blocks when cast
        // on the move.
        IRONS_MOBILE_RADIUS_MULTIPLIER = b.comment("Mobile spell radius as a share of the spell's own radius.")
                .defineInRange("mobileRadiusMultiplier", 0.75, 0.0, 1.0);
        IRONS_MAX_SPELL_COMMITS_PER_LEVEL_TICK = b.comment("Performance casts per level and tick (0 = none).")
                .defineInRange("maxSpellCommitsPerLevelTick", 8, 0, 256);
        // Per performer: 0 to 64 owned spell entities (default 4) and 0 to 16 field families
        // (default 1).
        IRONS_MAX_OWNED_SPELL_ENTITIES_PER_PERFORMER = b.defineInRange("maxOwnedSpellEntitiesPerPerformer", 4, 0, 64);
        IRONS_MAX_ACTIVE_FIELD_FAMILIES_PER_PERFORMER = b.defineInRange("maxActiveFieldFamiliesPerPerformer", 1, 0, 16);
        IRONS_ALLOW_MOB_TRANSFORMATIONS = b.comment("Whether performance spells may transform mobs.")
                .define("allowMobTransformations", false);
        IRONS_DEBUG_SPELLS = b.comment("Log performance casts (at most 16 lines per second).")
                .define("debugSpells", false);
        b.pop();

        b.comment("NPC performers and targets").push("npcs");
        // The master, performer and target switches are separate keys, so NPCs can receive auras
        // while none may perform, or the other way round.
        NPCS_ENABLED = b.comment("Master switch of the NPC framework.").define("enabled", true);
        NPCS_ALLOW_PERFORMERS = b.comment("NPCs may perform.").define("allowPerformers", true);
        NPCS_ALLOW_TARGETS = b.comment("NPCs may receive auras.").define("allowTargets", true);
        NPCS_RESPECT_SCOREBOARD_TEAMS = b.define("respectScoreboardTeams", true);
        NPCS_COMPANION_CONTROLS = b.comment("Owners may sneak-right-click their bards and use /effectiveinstruments bard.")
                .define("companionControls", true);
        // Off by default, unlike most switches here.
        NPCS_ENEMY_BARDS = b.comment("Mobs tagged effectiveinstruments:enemy_bard perform against players.")
                .define("enemyBards", false);
        NPCS_REQUIRE_OWNER_ONLINE = b.comment("An owned NPC performs only while its owner is online.")
                .define("requireOwnerOnline", true);
        NPCS_CUE_ENABLED = b.define("cueEnabled", true);
        // Volume ranges from 0.0 to 1.0, default 0.6.
        NPCS_CUE_VOLUME = b.defineInRange("cueVolume", 0.6, 0.0, 1.0);
        NPCS_PERFORMER_SCAN_INTERVAL_TICKS = b.defineInRange("performerScanIntervalTicks", 20, 1, 1200);
        // The per-chunk, per-owner and per-server caps allow 0 to 64, 0 to 256 and 0 to 4096, with
        // defaults of 4, 8 and 256.
        NPCS_MAX_PERFORMERS_PER_CHUNK = b.defineInRange("maxPerformersPerChunk", 4, 0, 64);
        NPCS_MAX_PERFORMERS_PER_OWNER = b.defineInRange("maxPerformersPerOwner", 8, 0, 256);
        NPCS_MAX_PERFORMERS_PER_SERVER = b.defineInRange("maxPerformersPerServer", 256, 0, 4096);
        // From 0 to 256 targets per performer each tick, default 16.
        NPCS_MAX_TARGETS_PER_TICK_PER_PERFORMER = b.defineInRange("maxTargetsPerTickPerPerformer", 16, 0, 256);
        // Limited to the range 0.0 to 1.0, default 0.75.
        NPCS_PERFORMER_AURA_RADIUS_MULTIPLIER = b.defineInRange("performerAuraRadiusMultiplier", 0.75, 0.0, 1.0);
        // Each NPC mod gets a subsection under npcs, such as npcs.recruits.enabled, and every push
        // below is paired with a pop before the next one.
        b.push("recruits");
        NPCS_RECRUITS_ENABLED = b.define("enabled", true);
        NPCS_RECRUITS_ALLOW_PERFORMERS = b.define("allowPerformers", true);
        NPCS_RECRUITS_ALLOW_OFFENSIVE_AURAS = b.define("allowOffensiveAuras", true);
        NPCS_RECRUITS_RESPECT_FACTION = b.define("respectFaction", true);
        b.pop();
        b.push("guardvillagers");
        NPCS_GUARDVILLAGERS_ENABLED = b.define("enabled", true);
        NPCS_GUARDVILLAGERS_ALLOW_PERFORMERS = b.define("allowPerformers", true);
        b.pop();
        b.push("easy_npc");
        NPCS_EASY_NPC_ENABLED = b.define("enabled", true);
        NPCS_EASY_NPC_ALLOW_PERFORMERS = b.define("allowPerformers", true);
        b.pop();
        b.push("doggytalents");
        NPCS_DOGGYTALENTS_ENABLED = b.define("enabled", true);
        NPCS_DOGGYTALENTS_ALLOW_PERFORMERS = b.define("allowPerformers", true);
        NPCS_DOGGYTALENTS_REQUIRE_SITTING_OR_DOCILE = b.define("requireSittingOrDocile", true);
        b.pop();
        b.push("irons_spellbooks");
        NPCS_IRONS_SPELLBOOKS_ENABLED = b.define("enabled", true);
        NPCS_IRONS_SPELLBOOKS_ALLOW_PERFORMERS = b.define("allowPerformers", true);
        b.pop();
        b.push("ars_nouveau");
        NPCS_ARS_NOUVEAU_ENABLED = b.define("enabled", true);
        NPCS_ARS_NOUVEAU_ALLOW_STARBUNCLE = b.define("allowStarbuncle", true);
        NPCS_ARS_NOUVEAU_ALLOW_FAMILIARS = b.comment("Reserved: not wired yet.").define("allowFamiliars", true);
        b.pop();
        b.push("touhou_little_maid");
        NPCS_TOUHOU_LITTLE_MAID_ENABLED = b.define("enabled", true);
        NPCS_TOUHOU_LITTLE_MAID_ALLOW_PERFORMERS = b.define("allowPerformers", true);
        NPCS_TOUHOU_LITTLE_MAID_ALLOW_OFFENSIVE_AURAS = b.define("allowOffensiveAuras", true);
        b.pop();
        b.push("mca");
        NPCS_MCA_ENABLED = b.define("enabled", true);
        NPCS_MCA_RESPECT_RELATIONSHIPS = b.define("respectRelationships", true);
        b.pop();
        b.push("pehkui");
        NPCS_PEHKUI_RESPECT_SCALE_FOR_RADIUS = b.comment("A performer's Pehkui scale scales its aura radius.")
                .define("respectScaleForRadius", true);
        b.pop();
        // This second pop closes npcs itself, leaving the builder at the root for build().
        b.pop();

        SPEC = b.build();
    }

    private EIServerConfig() {}

    /** The value, or {@code fallback} while the config is not loaded. */
    public static <T> T safe(ForgeConfigSpec.ConfigValue<T> value, T fallback) {
        try {
            return value.get();
        } catch (IllegalStateException notLoaded) {
            return fallback;
        }
    }

    /** Whether the server config of the running server is loaded. */
    public static boolean isLoaded() {
        // Asks the spec directly instead of relying on a caught exception, unlike safe().
        return SPEC.isLoaded();
    }

    /**
     * Each helper's fallback equals that value's defined default, so behaviour before load matches
     * a fresh config.
     */
    public static boolean aurasEnabledSafe() {
        return safe(ENABLED, true);
    }

    public static boolean allowConfigOverridesSafe() {
        return safe(ALLOW_CONFIG_OVERRIDES, true);
    }

    public static boolean isDurabilityEnabledSafe() {
        return safe(DURABILITY_ENABLED, true);
    }

    public static int getDurabilityDefaultMaxSafe() {
        // The 1200 here mirrors defaultMax's default above, so the two must change together.
        return safe(DURABILITY_DEFAULT_MAX, 1200);
    }
}
