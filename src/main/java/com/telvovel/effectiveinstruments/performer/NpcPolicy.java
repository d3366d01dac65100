package com.telvovel.effectiveinstruments.performer;

import com.telvovel.effectiveinstruments.config.EIServerConfig;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Single read point for the {@code npcs.*} server config so runtime code never touches
 * {@link net.minecraftforge.common.ForgeConfigSpec.ConfigValue} directly.
 *
 * <p>Two layers of gating:
 *
 * <ol>
 *   <li>Framework toggles ({@link #frameworkEnabled}, {@link #performersAllowed},
 *       {@link #targetsAllowed}, {@link #respectScoreboardTeams}).
 *   <li>Per-adapter toggles ({@link #adapterEnabled}, {@link #adapterPerformersAllowed},
 *       {@link #adapterOffensiveAllowed}) — gate individual adapters. {@link #adapterEnabled} is
 *       bound by the master switch first; an adapter cannot be enabled while
 *       {@code npcs.enabled = false}, even if its own flag is {@code true}.
 * </ol>
 *
 * <p>Reserved keys: see {@link #RESERVED_KEYS}.
 */
public final class NpcPolicy {
    /** Per-adapter (enabled, performers, offensive) config-value cluster. Any may be null. */
    private record Toggles(@Nullable ForgeConfigSpec.BooleanValue enabled,
                           @Nullable ForgeConfigSpec.BooleanValue performers,
                           @Nullable ForgeConfigSpec.BooleanValue offensive) {}

    /** Adapter key -> its config toggles. Unlisted / null fields default to allowed. */
    private static final Map<String, Toggles> ADAPTERS = Map.of(
        "recruits", new Toggles(
            EIServerConfig.NPCS_RECRUITS_ENABLED,
            EIServerConfig.NPCS_RECRUITS_ALLOW_PERFORMERS,
            EIServerConfig.NPCS_RECRUITS_ALLOW_OFFENSIVE_AURAS),
        "guardvillagers", new Toggles(
            EIServerConfig.NPCS_GUARDVILLAGERS_ENABLED,
            EIServerConfig.NPCS_GUARDVILLAGERS_ALLOW_PERFORMERS,
            null),
        "easy_npc", new Toggles(
            EIServerConfig.NPCS_EASY_NPC_ENABLED,
            EIServerConfig.NPCS_EASY_NPC_ALLOW_PERFORMERS,
            null),
        "doggytalents", new Toggles(
            EIServerConfig.NPCS_DOGGYTALENTS_ENABLED,
            EIServerConfig.NPCS_DOGGYTALENTS_ALLOW_PERFORMERS,
            null),
        "irons_spellbooks", new Toggles(
            EIServerConfig.NPCS_IRONS_SPELLBOOKS_ENABLED,
            EIServerConfig.NPCS_IRONS_SPELLBOOKS_ALLOW_PERFORMERS,
            null),
        "ars_nouveau", new Toggles(
            EIServerConfig.NPCS_ARS_NOUVEAU_ENABLED,
            EIServerConfig.NPCS_ARS_NOUVEAU_ALLOW_STARBUNCLE,
            null),
        "touhou_little_maid", new Toggles(
            EIServerConfig.NPCS_TOUHOU_LITTLE_MAID_ENABLED,
            EIServerConfig.NPCS_TOUHOU_LITTLE_MAID_ALLOW_PERFORMERS,
            EIServerConfig.NPCS_TOUHOU_LITTLE_MAID_ALLOW_OFFENSIVE_AURAS),
        "mca", new Toggles(EIServerConfig.NPCS_MCA_ENABLED, null, null)
    );

    /** Reserved config keys that are not wired into adapter behavior. */
    public static final List<String> RESERVED_KEYS = List.of(
        "npcs.ars_nouveau.allowFamiliars"
    );

    /** Master NPC-framework switch. */
    public static boolean frameworkEnabled() {
        // Every toggle in this class passes true as the fallback to safe().
        return EIServerConfig.safe(EIServerConfig.NPCS_ENABLED, true);
    }

    /** Master "do NPCs perform with instruments" switch. When {@code false}, NPCs cannot become
     * performers even when their adapter says they own one. */
    public static boolean performersAllowed() {
        // The framework is checked first, so with npcs.enabled false this returns false whatever
        // npcs.allowPerformers says.
        return frameworkEnabled() && EIServerConfig.safe(EIServerConfig.NPCS_ALLOW_PERFORMERS, true);
    }

    /** Master "do NPCs receive instrument auras" switch. Distinct from {@link #performersAllowed()}.
     * Always {@code true} while the framework is off. */
    public static boolean targetsAllowed() {
        // This gate is inverted: with the framework off it yields true and npcs.allowTargets is
        // never read, so only a running framework can withhold targets.
        return !frameworkEnabled() || EIServerConfig.safe(EIServerConfig.NPCS_ALLOW_TARGETS, true);
    }

    /**
     * Unlike the other master toggles, this one is not tied to frameworkEnabled().
     */
    public static boolean respectScoreboardTeams() {
        return EIServerConfig.safe(EIServerConfig.NPCS_RESPECT_SCOREBOARD_TEAMS, true);
    }

    /** Whether the named adapter's runtime path is enabled at all. Master + own toggle. */
    public static boolean adapterEnabled(String adapter) {
        // The master switch wins over every adapter flag, including unknown keys.
        if (!frameworkEnabled()) return false;
        Toggles t = ADAPTERS.get(adapter);
        // An unknown key, or an adapter with no enabled toggle, counts as enabled.
        if (t == null || t.enabled() == null) return true;
        return EIServerConfig.safe(t.enabled(), true);
    }

    /** Whether THIS adapter's NPCs are allowed to PERFORM. The master
     * {@code npcs.allowPerformers} also applies. */
    public static boolean adapterPerformersAllowed(String adapter) {
        // performersAllowed() already requires the framework, and adapterEnabled() adds this
        // adapter's own switch; both must hold before the per-adapter flag is read.
        if (!performersAllowed() || !adapterEnabled(adapter)) return false;
        Toggles t = ADAPTERS.get(adapter);
        // A null performers toggle, as for mca, means no per-adapter restriction.
        if (t == null || t.performers() == null) return true;
        return EIServerConfig.safe(t.performers(), true);
    }

    /** Whether THIS adapter's NPCs are allowed to use offensive auras. */
    public static boolean adapterOffensiveAllowed(String adapter) {
        // Only this adapter's offensive toggle is read; only recruits and touhou_little_maid have
        // one, so every other key yields true.
        Toggles t = ADAPTERS.get(adapter);
        if (t == null || t.offensive() == null) return true;
        return EIServerConfig.safe(t.offensive(), true);
    }

    /** Whether the MCA adapter should also respect relationships. */
    public static boolean mcaRespectRelationships() {
        return EIServerConfig.safe(EIServerConfig.NPCS_MCA_RESPECT_RELATIONSHIPS, true);
    }

    public static boolean recruitsRespectFaction() {
        return EIServerConfig.safe(EIServerConfig.NPCS_RECRUITS_RESPECT_FACTION, true);
    }

    public static boolean dogRequireSittingOrDocile() {
        return EIServerConfig.safe(EIServerConfig.NPCS_DOGGYTALENTS_REQUIRE_SITTING_OR_DOCILE, true);
    }

    public static boolean pehkuiRespectScale() {
        return EIServerConfig.safe(EIServerConfig.NPCS_PEHKUI_RESPECT_SCALE_FOR_RADIUS, true);
    }

    /**
     * Resolve the adapter key (= its package segment under {@code ...compat.}) for a provider,
     * e.g. {@code compat.recruits.RecruitsAdapterProvider} -> {@code "recruits"}. Lets the policy
     * gate a provider with no per-provider wiring.
     */
    @Nullable
    public static String adapterOf(Class<?> type) {
        // For example, com.x.compat.recruits.entity gives rest "recruits.entity" and then
        // "recruits", while com.x.compat.mca gives "mca".
        String pkg = type.getPackageName();
        String marker = ".compat.";
        // The first occurrence wins. Because the marker has dots on both sides, a package merely
        // ending in .compat, or a top-level compat package, gives null.
        int i = pkg.indexOf(marker);
        if (i < 0) return null;
        String rest = pkg.substring(i + marker.length());
        int dot = rest.indexOf('.');
        // The name is returned even if ADAPTERS has no such key, in which case adapterEnabled()
        // treats it as enabled.
        return dot < 0 ? rest : rest.substring(0, dot);
    }

    /**
     * {@code true} when the provider's adapter is allowed to run. A provider whose adapter can't be
     * resolved defaults to enabled. The master {@code npcs.enabled} still applies via
     * {@link #adapterEnabled}.
     */
    public static boolean providerEnabled(Object provider) {
        // A null provider throws NullPointerException from getClass().
        String adapter = adapterOf(provider.getClass());
        // An unresolvable adapter returns true before frameworkEnabled() is consulted, so
        // npcs.enabled does not gate it.
        return adapter == null || adapterEnabled(adapter);
    }

    /**
     * Static-only holder; not instantiable.
     */
    private NpcPolicy() {}
}
