/*
 * Builds the curated table of native spell adapters. Each subclass of NativeSpellAdapter is
 * constructed with one DefaultSpellCatalog entry and overrides hooks as needed: radius, field
 * lifetime, spawned and chained entity classes, search center, area test, extra target predicate
 * and a usefulness check. It also returns fixed text describing its interception and safeguards.
 * all() creates one instance of each and keys them by spellId. Wave lets the three direct wave
 * spells share a line-of-sight constraint, which Shockwave tightens.
 */
package com.telvovel.effectiveinstruments.compat.irons_spellbooks;

import com.telvovel.effectiveinstruments.aura.AuraTargetResolver;
import com.telvovel.effectiveinstruments.spell.DefaultSpellCatalog;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.entity.spells.EarthquakeAoe;
import io.redspace.ironsspellbooks.entity.spells.HealingAoe;
import io.redspace.ironsspellbooks.entity.spells.poison_cloud.PoisonCloud;
import io.redspace.ironsspellbooks.entity.spells.poison_cloud.PoisonSplash;
import io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity;
import io.redspace.ironsspellbooks.util.ModTags;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The curated catalog's non-trivial adapters; each class here documents its exact interception and
 * safety net.
 */
final class CuratedSpellAdapters {
    /**
     * Returns a fresh map on each call, so callers can change it without affecting later calls;
     * LinkedHashMap keeps the listed order when the map is iterated.
     */
    static Map<ResourceLocation, NativeSpellAdapter> all() {
        Map<ResourceLocation, NativeSpellAdapter> map = new LinkedHashMap<>();
        // Eight adapters are listed. If two of them shared a spellId, put would keep the first
        // key's position but store the later adapter as its value.
        for (NativeSpellAdapter a : List.of(new HealingCircle(), new Fortify(), new Cleanse(),
                new Frostwave(), new HeatSurge(), new Shockwave(), new Earthquake(), new PoisonSplashAdapter())) {
            map.put(a.spellId, a);
        }
        return map;
    }

    // ---- field: HealingAoe — heals its hit set on each pulse. Both the field and its
    // TargetedAreaEntity visual are intercepted.

    static final class HealingCircle extends NativeSpellAdapter {
        /**
         * Ties this adapter to the catalog entry. The superclass constructor is what supplies the
         * spellId used as the key in all().
         */
        HealingCircle() { super(DefaultSpellCatalog.CatalogSpell.HEALING_CIRCLE); }

        /**
         * Fixed at 5 blocks for every level and caster, so raising the spell level does not widen
         * the circle.
         */
        @Override float nativeRadius(AbstractSpell spell, int level, LivingEntity caster) {
            return 5.0F;
        }

        /**
         * The field lives 200 ticks whatever the level.
         */
        @Override int fieldLifetimeTicks(AbstractSpell spell, int level, LivingEntity caster) {
            return 200;
        }

        /**
         * Lists both the healing field and its visual entity, so both are matched when they spawn,
         * not only the entity that heals.
         */
        @Override List<Class<? extends Entity>> spawnedClasses() {
            return List.of(HealingAoe.class, TargetedAreaEntity.class);
        }

        /**
         * Fixed description text; changing it alters no targeting here.
         */
        @Override String interception() {
            return "TargetEntityCastData(performer) replaces the 32-block raycast; HealingAoe + "
                    + "its TargetedAreaEntity visual are tagged into the cast's family on join, "
                    + "moved to the ground under the performer and shrunk to EI's radius; every "
                    + "AoeEntity.checkHits pulse recomputes the admitted set; HealingAoe.applyEffect "
                    + "HEAD vetoes non-admitted targets and its Utils.shouldHealEntity call is "
                    + "redirected to the admitted set (native relationship or a verified EI ally)";
        }

        /**
         * Like interception(), this returns descriptive text only, with no effect on the cast.
         */
        @Override String safeguards() {
            return "heal amount, SpellHealEvent and holy spell power stay native; the field stays "
                    + "where it was cast; one family per performer; removed on stop/break/death/"
                    + "dimension change/reload";
        }
    }

    // ---- FortifySpell — applies absorption to allies at completion (repeated notes must not
    // re-apply it).

    static final class Fortify extends NativeSpellAdapter {
        /**
         * Overrides neither the lifetime nor the spawned classes, so it keeps whatever
         * NativeSpellAdapter provides for those.
         */
        Fortify() { super(DefaultSpellCatalog.CatalogSpell.FORTIFY); }

        @Override float nativeRadius(AbstractSpell spell, int level, LivingEntity caster) {
            return 8.0F;
        }

        /**
         * The value is compared against radius * radius, so it must be a squared distance. With
         * the radius of 8, a target passes when that value is at most 64, which is 8 blocks from
         * the center.
         */
        @Override boolean inArea(Vec3 center, LivingEntity target, double radius) {
            return target.m_20182_().m_82557_(center) <= radius * radius; // distance from the center
        }

        @Override String interception() {
            return "the Utils.shouldHealEntity call inside FortifySpell's per-target lambda is "
                    + "redirected to the admitted set, so the Fortify effect and its absorption "
                    + "particles reach only admitted allies";
        }

        @Override String safeguards() {
            return "applied once per committed cast; native 2-minute Fortify effect, spell-power "
                    + "amplifier and the native (long) cooldown are kept — repeated notes cannot "
                    + "replenish absorption; onServerPreCast is not called (it only spawns a "
                    + "targeting visual and a loop sound)";
        }
    }

    // ---- direct: CleanseSpell — removes HARMFUL effects from the admitted allies.

    static final class Cleanse extends NativeSpellAdapter {
        /**
         * Cleanse overrides searchCenter, inArea and useful; most other adapters override only
         * radius-related hooks.
         */
        Cleanse() { super(DefaultSpellCatalog.CatalogSpell.CLEANSE); }

        @Override float nativeRadius(AbstractSpell spell, int level, LivingEntity caster) {
            return 3.0F;
        }

        /**
         * Ignores castCenter, so the search always follows the caster's own box, whichever point
         * the cast was aimed at.
         */
        @Override Vec3 searchCenter(LivingEntity caster, Vec3 castCenter) {
            // Centered on the caster's bounding-box center.
            return caster.m_20191_().m_82399_();
        }

        /**
         * Targets are tested from their box center, not their feet, so tall entities are judged at
         * mid-body height.
         */
        @Override boolean inArea(Vec3 center, LivingEntity target, double radius) {
            // Box check: half-extents r + w/2 horizontally and r + h/2 vertically around the center.
            Vec3 p = target.m_20191_().m_82399_();
            // Worked example: with radius 3 and a width term of 0.6, half is 3.3. A target whose
            // center is 3.2 blocks off on x and 3.2 blocks off on z passes, even though it lies
            // about 4.5 blocks away diagonally.
            double half = radius + target.m_20205_() * 0.5;
            // All three axis tests must hold. The vertical bound uses the height term in place of
            // the width term.
            return Math.abs(p.f_82479_ - center.f_82479_) <= half
                    && Math.abs(p.f_82481_ - center.f_82481_) <= half
                    && Math.abs(p.f_82480_ - center.f_82480_) <= radius + target.m_20206_() * 0.5;
        }

        /**
         * An empty admitted list returns false, so a cast with nobody admitted counts as not
         * useful.
         */
        @Override boolean useful(List<AuraTargetResolver.Admitted> admitted) {
            for (AuraTargetResolver.Admitted a : admitted) {
                for (MobEffectInstance inst : a.entity().m_21220_()) {
                    // An effect counts only if it is HARMFUL and its registry holder lacks the
                    // CLEANSE_IMMUNE tag. A target carrying only beneficial or immune effects adds
                    // nothing.
                    if (inst.m_19544_().m_19483_() == MobEffectCategory.HARMFUL
                            && !BuiltInRegistries.f_256974_.m_263177_(inst.m_19544_())
                            .m_203656_(ModTags.CLEANSE_IMMUNE)) {
                        // Stops at the first removable effect found. One such effect on any
                        // admitted ally is enough.
                        return true;
                    }
                }
            }
            // Reached only when no admitted entity carries a removable harmful effect.
            return false;
        }

        @Override String interception() {
            return "the Utils.shouldHealEntity call inside CleanseSpell's per-target lambda is "
                    + "redirected to the admitted set; native removal (harmful only, cleanse_immune "
                    + "tag respected) is unchanged";
        }

        @Override String safeguards() {
            return "not committed when no admitted ally has a removable harmful effect (No valid "
                    + "targets); checkPreCastConditions is not called (it only spawns a targeting "
                    + "visual)";
        }
    }

    // ---- direct waves: native radius + native per-target loop, member list intercepted at the
    // Level.getEntities result.

    abstract static class Wave extends NativeSpellAdapter {
        /**
         * Abstract, so it is never listed in all(). Frostwave and HeatSurge use it unchanged, and
         * Shockwave replaces its constraint.
         */
        Wave(DefaultSpellCatalog.CatalogSpell spell) { super(spell); }

        /**
         * The returned predicate captures both the caster and the level, so it should be used in
         * the level it was built for.
         */
        @Override Predicate<LivingEntity> nativeConstraint(LivingEntity caster, ServerLevel level) {
            return t -> Utils.hasLineOfSight(level, caster, t, true);
        }
    }

    static final class Frostwave extends Wave {
        Frostwave() { super(DefaultSpellCatalog.CatalogSpell.FROSTWAVE); }

        @Override float nativeRadius(AbstractSpell spell, int level, LivingEntity caster) {
            // Grows 0.75 per level: level 4 gives 6 + 3 = 9 blocks.
            return 6.0F + level * 0.75F;
        }

        @Override String interception() {
            return "FrostwaveSpell.onCast's Level.getEntities result is filtered to the admitted "
                    + "set before the native loop, so Chilled, snowflake particles and every "
                    + "secondary effect reach admitted targets only; native friendly-fire and "
                    + "line-of-sight predicates still apply";
        }

        @Override String safeguards() {
            return "Chilled duration and spell power stay native; centered on the performer at "
                    + "completion";
        }
    }

    static final class HeatSurge extends Wave {
        HeatSurge() { super(DefaultSpellCatalog.CatalogSpell.HEAT_SURGE); }

        @Override float nativeRadius(AbstractSpell spell, int level, LivingEntity caster) {
            // Grows half as fast per level as Frostwave's 0.75: level 4 gives 6 + 2 = 8 blocks.
            return 6.0F + level * 0.5F;
        }

        @Override String interception() {
            return "HeatSurgeSpell.onCast's Level.getEntities result is filtered to the admitted "
                    + "set before Rend and ignition are applied";
        }

        @Override String safeguards() {
            return "Rend amplifier and target ignition stay native (ignition of an admitted living "
                    + "target is part of the spell); no block is ever set alight";
        }
    }

    static final class Shockwave extends Wave {
        Shockwave() { super(DefaultSpellCatalog.CatalogSpell.SHOCKWAVE); }

        @Override float nativeRadius(AbstractSpell spell, int level, LivingEntity caster) {
            // The int sum is widened to float: level 3 gives 11.0.
            return 8 + level;
        }

        @Override Predicate<LivingEntity> nativeConstraint(LivingEntity caster, ServerLevel level) {
            // Adds a check ahead of line of sight. Because && short-circuits, line of sight is not
            // computed for targets that fail the first test.
            return t -> t.m_6087_() && Utils.hasLineOfSight(level, caster, t, true);
        }

        @Override String interception() {
            return "ShockwaveSpell.onCast's Level.getEntities result is filtered to the admitted "
                    + "set; the Creeper.thunderHit call in its per-target lambda is skipped for EI "
                    + "casts unless allowMobTransformations=true";
        }

        @Override String safeguards() {
            return "lightning damage via native DamageSources.applyDamage (SpellDamageEvent, "
                    + "resistances, friendly fire); creepers are damaged but never charged by EI "
                    + "casts by default";
        }
    }

    // ---- field: EarthquakeAoe — each pulse hurts, slows and knocks up the admitted targets.

    static final class Earthquake extends NativeSpellAdapter {
        Earthquake() { super(DefaultSpellCatalog.CatalogSpell.EARTHQUAKE); }

        @Override float nativeRadius(AbstractSpell spell, int level, LivingEntity caster) {
            // Scales with the caster rather than the level: a power multiplier of 1.5 gives 4 + 6
            // = 10 blocks.
            return 4.0f + 4.0f * spell.getEntityPowerMultiplier(caster);
        }

        @Override int fieldLifetimeTicks(AbstractSpell spell, int level, LivingEntity caster) {
            // A fixed 240 ticks, longer than the 200 used by the healing circle.
            return 240;
        }

        @Override List<Class<? extends Entity>> spawnedClasses() {
            return List.of(EarthquakeAoe.class);
        }

        @Override String interception() {
            return "TargetEntityCastData(performer) replaces the raycast; the EarthquakeAoe is "
                    + "tagged on join, grounded and shrunk to EI's radius; each checkHits pulse "
                    + "recomputes the admitted set and EarthquakeAoe.applyEffect HEAD vetoes "
                    + "everything else before hurt, slowness and knock-up";
        }

        @Override String safeguards() {
            return "tremor visuals are particles only (createTremorBlock never edits terrain); "
                    + "camera shake honors each player's reducedMotion; the quake stays where it "
                    + "was cast";
        }
    }

    // ---- two-stage: PoisonSplash pulses (tick 4) and bursts into a PoisonCloud (chained via
    // the createPoisonCloud spawn scope; both stages tagged and removed with the family).

    static final class PoisonSplashAdapter extends NativeSpellAdapter {
        PoisonSplashAdapter() { super(DefaultSpellCatalog.CatalogSpell.POISON_SPLASH); }

        @Override float nativeRadius(AbstractSpell spell, int level, LivingEntity caster) {
            return 2.0f;
        }

        @Override int fieldLifetimeTicks(AbstractSpell spell, int level, LivingEntity caster) {
            // Level 3 gives 106 + 120 = 226 ticks; every level adds 40.
            return 106 + level * 40;
        }

        @Override List<Class<? extends Entity>> spawnedClasses() {
            // Only the splash is listed as directly spawned. The cloud it later creates is listed
            // separately in childClasses.
            return List.of(PoisonSplash.class);
        }

        @Override List<Class<? extends Entity>> childClasses() {
            // Kept apart from spawnedClasses, so the cloud is handled as a chained child of the
            // splash rather than as a first spawn.
            return List.of(PoisonCloud.class);
        }

        @Override String interception() {
            return "TargetEntityCastData(performer) replaces the raycast; the PoisonSplash is "
                    + "tagged on join and grounded; its tick-4 checkHits and "
                    + "PoisonSplash.applyEffect are restricted to the admitted set; createPoisonCloud "
                    + "runs in a child-spawn scope so the PoisonCloud joins the same family, and "
                    + "every PoisonCloud pulse re-evaluates targets (entrants are filtered on later "
                    + "ticks)";
        }

        @Override String safeguards() {
            return "splash damage via native DamageSources.applyDamage; cloud poison/damage only on "
                    + "admitted targets; both stages removed with the family";
        }
    }

    /**
     * The private constructor leaves all() as the only entry point; the nested adapters are
     * created there.
     */
    private CuratedSpellAdapters() {}
}
