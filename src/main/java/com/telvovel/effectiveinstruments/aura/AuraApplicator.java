/*
 * Runs one pulse of a potion-effect aura for one performer. It first drops spells, effectless
 * presets, non-server levels and anything the gates in blocked() refuse. It then picks a targeting
 * profile from the performer's tier and the preset's polarity, computes a radius, and lets
 * AuraTargetResolver gather the capped targets. Each target receives every effect through
 * EffectLedger with the preset's duration. The pet allowlist it passes along is a lazily built
 * copy of the classification data.
 */
package com.telvovel.effectiveinstruments.aura;

import com.telvovel.effectiveinstruments.config.EIServerConfig;
import com.telvovel.effectiveinstruments.data.EntityClassificationLoader;
import com.telvovel.effectiveinstruments.performer.IAuraPerformer;
import com.telvovel.effectiveinstruments.performer.OwnerResolver;
import com.telvovel.effectiveinstruments.performer.PerformerRadiusModifier;
import com.telvovel.effectiveinstruments.performer.PerformerTier;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * Applies a potion-effect aura for one pulse of one performer: the targeting profile of its tier
 * and polarity, the radius, the ranked and capped targets of {@link AuraTargetResolver}, and one
 * {@link EffectLedger#apply} per target and effect. The stationary and mobile runtimes call it;
 * spell auras go to the spell scheduler instead.
 */
public final class AuraApplicator {

    /** Default radius of a stationary aura whose preset sets none. */
    static final int STATIONARY_DEFAULT_RADIUS = 8;

    /** Derived from the classification data; dropped on every catalog rebuild. */
    private static volatile Set<ResourceLocation> petAllowlist;

    /** Entity types that count as pets beyond vanilla ownable creatures. Cached, immutable. */
    public static Set<ResourceLocation> petAllowlist() {
        // The volatile field is read once into a local, so the null check and the return see the
        // same value even if invalidation runs in between.
        Set<ResourceLocation> s = petAllowlist;
        if (s == null) {
            // Set.copyOf takes an immutable snapshot; later changes to the classification data
            // stay invisible until invalidatePetAllowlistCache clears the field.
            s = Set.copyOf(EntityClassificationLoader.pets());
            petAllowlist = s;
        }
        return s;
    }

    /** Drop the cached allowlist; the next read rebuilds it. Never throws. */
    public static void invalidatePetAllowlistCache() {
        // Only the reference is cleared; readers that already hold the old set keep using it.
        petAllowlist = null;
    }

    /**
     * One pulse of {@code preset} by {@code perf}, at the performer's tier. Returns how many
     * targets now carry the aura's effects from this performer (0 when the aura is blocked).
     */
    public static int apply(IAuraPerformer perf, AuraPreset preset) {
        LivingEntity source = perf.entity();
        // These checks come before any level or config access, so a spell aura or an empty effect
        // list costs nothing and reports 0 targets.
        if (preset.isSpell() || preset.effects().isEmpty()) return 0;
        // Effects are applied only on the server side; a client-side entity reaches 0 here.
        if (!(source.m_9236_() instanceof ServerLevel level)) return 0;
        if (blocked(perf, preset, level)) return 0;
        boolean mobile = perf.tier() == PerformerTier.MOBILE;
        // The tier decides both the radius default and the base profile; the pet allowlist is
        // passed so that resolver can treat those entity types as pets.
        List<LivingEntity> targets = AuraTargetResolver.gather(perf, radiusFor(perf, preset, mobile),
                profileFor(perf, preset, mobile), petAllowlist());
        UUID performer = source.m_20148_();
        // All targets in one pulse get the same duration.
        int duration = preset.durationTicks();
        int reached = 0;
        for (LivingEntity target : targets) {
            // Compound-or is used, not a short-circuit or, so every effect of the preset is
            // applied even after an earlier one has already landed on this target.
            boolean any = false;
            for (AuraPreset.EffectEntry e : preset.effects()) {
                // Aura effects are ambient, like a beacon's.
                any |= EffectLedger.apply(performer, target, e.effect(), e.amplifier(), duration, true, true);
            }
            // A target counts once if at least one of its effects was applied. Example: three
            // targets where the ledger accepted nothing for one gives 2.
            if (any) reached++;
        }
        return reached;
    }

    /** The gates the spell scheduler applies to spell auras, applied to effect auras. */
    private static boolean blocked(IAuraPerformer perf, AuraPreset preset, ServerLevel level) {
        // The global switch and the preset's own flag are checked first, then the offensive-aura
        // switch, whose fallback is true.
        if (!EIServerConfig.aurasEnabledSafe() || !preset.enabled()) return true;
        if (preset.isOffensive() && !EIServerConfig.safe(EIServerConfig.OFFENSIVE_AURAS_ENABLED, true)) return true;
        // Players skip the NPC-only checks below: the can-perform veto and the ownership rule.
        if (perf.isPlayer()) return false;
        if (!perf.canPerformNow(level)) return true;
        // An NPC whose owner cannot be told yet fails closed on offensive auras.
        return preset.isOffensive() && perf.ownerUuid().isEmpty()
                && OwnerResolver.ownershipUnresolved(perf.entity());
    }

    /** Tier and polarity pick the base profile; non-players are capped by the NPC target cap. */
    static TargetingProfile profileFor(IAuraPerformer perf, AuraPreset preset, boolean mobile) {
        // Only NEGATIVE polarity selects an offensive profile; anything else uses the positive
        // ones.
        boolean offensive = preset.polarity() == Polarity.NEGATIVE;
        TargetingProfile base = mobile
                ? (offensive ? TargetingProfiles.mobileOffensive() : TargetingProfiles.mobilePositive())
                : (offensive ? TargetingProfiles.offensive() : TargetingProfiles.positive());
        if (perf.isPlayer()) return base;
        // The NPC cap only lowers the base cap. Example: a base of 24 and the fallback of 16 give
        // 16; a base of 10 stays 10.
        int npcCap = EIServerConfig.safe(EIServerConfig.NPCS_MAX_TARGETS_PER_TICK_PER_PERFORMER, 16);
        return new TargetingProfile(base.allowedCategories(), Math.min(base.maxTargetsPerTick(), npcCap), offensive);
    }

    /**
     * The preset's radius override, else the tier default; a non-player's radius is scaled by the
     * NPC multiplier and the registered modifiers, never past the radius it started from.
     */
    static int radiusFor(IAuraPerformer perf, AuraPreset preset, boolean mobile) {
        // Any negative override means none. A mobile performer then uses the configured mobile
        // radius (fallback 8), and a stationary one uses STATIONARY_DEFAULT_RADIUS.
        int radius = preset.radiusOverride() >= 0 ? preset.radiusOverride()
                : mobile ? EIServerConfig.safe(EIServerConfig.MOBILE_DEFAULT_RADIUS, 8)
                : STATIONARY_DEFAULT_RADIUS;
        if (!perf.isPlayer()) {
            double mult = EIServerConfig.safe(EIServerConfig.NPCS_PERFORMER_AURA_RADIUS_MULTIPLIER, 0.75)
                    * PerformerRadiusModifier.Registry.applyAll(perf);
            // The scaled radius is rounded and can only shrink. Example: radius 8 with a
            // multiplier of 0.75 gives round(6.0) = 6. A multiplier of 1.5 gives 12, which is
            // capped back to 8.
            radius = (int) Math.min(radius, Math.round(radius * mult));
        }
        // The floor of 1 keeps a zero or negative multiplier from yielding a radius of 0; a
        // multiplier of 0 ends at radius 1.
        return Math.max(1, radius);
    }

    private AuraApplicator() {}
}
