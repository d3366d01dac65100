/*
 * Builds the client ForgeConfigSpec in a static block. Every value is defined on one builder under
 * either the hud or the presentation section, and SPEC is built last from that same builder. A
 * value read before Forge has loaded the spec throws IllegalStateException, which this class does
 * not catch.
 */
package com.telvovel.effectiveinstruments.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The client config ({@code effectiveinstruments-client.toml}): HUD, selector layout, duet cues and presentation
 * preferences. The class is also loaded on a dedicated server, which reads {@link ParticlesMode} from the
 * presentation preferences players send, so it touches no client class.
 */
public final class EIClientConfig {

    /** How many particles a player wants to see; the ordinal travels to the server, so the order is fixed. */
    public enum ParticlesMode { ALL, MINIMAL, NONE }

    /**
     * Built once at class load, after every value below is defined, because the builder records
     * entries in the order they are declared.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue SHOW_PERFORMANCE_STATUS;
    public static final ForgeConfigSpec.BooleanValue SHOW_TOOLTIPS;
    /**
     * Bounded from 0.5 to 3.0 with a default of 1.0; out-of-range values in the file are corrected
     * to the default when it loads.
     */
    public static final ForgeConfigSpec.DoubleValue OVERLAY_SCALE;
    public static final ForgeConfigSpec.BooleanValue COMPACT_MODE;
    /**
     * At least one row and at most eight per page.
     */
    public static final ForgeConfigSpec.IntValue MAX_ROWS;
    public static final ForgeConfigSpec.BooleanValue SHOW_DUET_CUES;
    public static final ForgeConfigSpec.BooleanValue DUET_SOUND;
    /**
     * defineEnum stores the constant's name in the toml file, so the file itself survives a
     * reordering even though the ordinal sent over the wire would not.
     */
    public static final ForgeConfigSpec.EnumValue<ParticlesMode> PARTICLES_MODE;
    public static final ForgeConfigSpec.BooleanValue REDUCED_MOTION;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // push opens the hud section, and every define up to the matching pop lands under it as
        // hud.<key>.
        b.comment("Performance status and the aura selector").push("hud");
        SHOW_PERFORMANCE_STATUS = b.comment("Show the performance status line while playing.")
                .define("showPerformanceStatus", true);
        SHOW_TOOLTIPS = b.comment("Show tooltips over the aura selector's tiles.")
                .define("showTooltips", true);
        OVERLAY_SCALE = b.comment("Size of the aura selector's tiles.")
                .defineInRange("overlayScale", 1.0, 0.5, 3.0);
        COMPACT_MODE = b.comment("Smaller tiles and gaps in the aura selector.")
                .define("compactMode", false);
        MAX_ROWS = b.comment("Rows of tiles per selector page.")
                .defineInRange("maxRows", 1, 1, 8);
        // Each pop closes the section opened by the latest push; an unbalanced push or pop would
        // nest the keys that follow under the wrong section.
        b.pop();

        b.comment("Duets and presentation").push("presentation");
        SHOW_DUET_CUES = b.comment("Draw the particle cue between duet partners.")
                .define("showDuetCues", true);
        DUET_SOUND = b.comment("Play the duet chime.")
                .define("duetSound", true);
        PARTICLES_MODE = b.comment("ALL, MINIMAL or NONE: also limits the spell particles the server sends you.")
                .defineEnum("particles", ParticlesMode.ALL);
        REDUCED_MOTION = b.comment("No drifting cue particles and no spell camera shake.")
                .define("reducedMotion", false);
        b.pop();

        // Must come after the last pop, with the builder back at the root.
        SPEC = b.build();
    }

    private EIClientConfig() {}
}
