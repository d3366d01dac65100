package com.telvovel.effectiveinstruments.compat.irons_spellbooks;

import com.telvovel.effectiveinstruments.aura.AuraAction;
import com.telvovel.effectiveinstruments.aura.AuraApplicator;
import com.telvovel.effectiveinstruments.aura.AuraTargetResolver;
import com.telvovel.effectiveinstruments.aura.EntityCategory;
import com.telvovel.effectiveinstruments.aura.TargetPolicy;
import com.telvovel.effectiveinstruments.aura.TargetingProfile;
import com.telvovel.effectiveinstruments.performer.IAuraPerformer;
import com.telvovel.effectiveinstruments.spell.DefaultSpellCatalog;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;
import io.redspace.ironsspellbooks.entity.spells.AoeEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * One Iron's-Spellbooks spell. A subclass states only the facts unique to
 * the spell: its radius, how it is placed, who counts as a target, and how
 * its cast is intercepted.
 *
 * <p>The <strong>support profile</strong> decides how targets are chosen
 * ({@link #support}): a supported spell keeps only targets the game's own
 * beneficial resolution ({@link Utils#shouldHealEntity}) accepts; an
 * unsupported one uses the plain {@link AuraTargetResolver} selection.
 */
abstract class NativeSpellAdapter {

    /** The Iron's-Spellbooks API family (Minecraft version and mod API version)
     * this code targets. */
    static final String API_FAMILY = "1.20.1-3.16";

    final DefaultSpellCatalog.CatalogSpell catalog;
    final ResourceLocation spellId;

    NativeSpellAdapter(DefaultSpellCatalog.CatalogSpell catalog) {
        this.catalog = catalog;
        // The id is parsed once here, so a malformed catalog id fails when the adapter is
        // constructed.
        this.spellId = new ResourceLocation(catalog.spellId());
    }

    /** Whether this spell is a supportive one, as recorded in the catalog. */
    boolean support() {
        return catalog.support();
    }

    /**
     * The cast types a decoded command may carry. These adapters
     * prime from a held LONG cast.
     */
    Set<CastType> permittedCastTypes() {
        // The returned set is immutable, and only LONG casts are permitted unless a subclass
        // widens this.
        return Set.of(CastType.LONG);
    }

    /** Where this spell's phenomenon is anchored. */
    AuraAction.Placement placement() {
        return catalog.groundPlaced() ? AuraAction.Placement.PERFORMER_GROUND : AuraAction.Placement.PERFORMER;
    }

    /** Whether the spell's anchor is a persistent {@code AoeEntity}
     * field rather than a transient search origin. */
    boolean persistentField() {
        return catalog.kind() == DefaultSpellCatalog.FieldKind.PERSISTENT_FIELD;
    }

    /** Concrete runtime classes of the entities this spell spawns. */
    List<Class<? extends Entity>> spawnedClasses() {
        return List.of();
    }

    /** Concrete runtime classes of child entities spawned by this spell's fields. */
    List<Class<? extends Entity>> childClasses() {
        return List.of();
    }

    abstract float nativeRadius(AbstractSpell spell, int level, LivingEntity caster);

    /** The natural lifetime allotted to a spawned field; zero by default. */
    int fieldLifetimeTicks(AbstractSpell spell, int level, LivingEntity caster) {
        return 0;
    }

    /** Description of the spell's pre-cast hooks and why they are not run. */
    String preCastHooks() {
        return "none — onServerPreCast/checkPreCastConditions only create targeting visuals or loop sounds for a LONG cast; EI shows its own warmup and never calls onServerCastComplete (it resets the live casting state)";
    }

    /** Description of the server cast interceptions this spell needs. */
    abstract String interception();

    /** Description of the safeguards this spell relies on. */
    abstract String safeguards();

    /**
     * Prepares the scratch magic data for a cast. A ground-placed spell gets
     * target cast data naming the caster; self-cast spells leave it unset.
     */
    void prepareScratch(MagicData scratch, LivingEntity caster) {
        if (catalog.groundPlaced()) {
            // Ground-placed spells receive the caster as their cast target.
            scratch.setAdditionalCastData(new TargetEntityCastData(caster));
        }
    }

    /**
     * Where the cast is centred: the caster's position, or for a ground-placed
     * spell the first collider block hit by a short downward trace starting just
     * above the caster's feet. Null when no ground is found.
     */
    @Nullable
    Vec3 castCenter(ServerLevel level, LivingEntity caster) {
        if (!catalog.groundPlaced()) return caster.m_20182_();

        // The trace runs from half a block above the feet to six blocks below them. A caster
        // standing at y=64 searches from 64.5 down to 58.0 for the first collider block, and
        // fluids are ignored.
        Vec3 start = caster.m_20182_().m_82520_(0, 0.5, 0);
        BlockHitResult hit = level.m_45547_(new ClipContext(start, start.m_82520_(0, -6.5, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        // A ground-placed spell with nothing solid within that span has no center, so callers must
        // handle a null result.
        if (hit.m_6662_() == HitResult.Type.MISS) return null;
        return hit.m_82450_();
    }

    /** The center targets are searched around; the cast center by default. */
    Vec3 searchCenter(LivingEntity caster, Vec3 castCenter) {
        return castCenter;
    }

    /** Whether the target lies within {@code radius} of the center. */
    boolean inArea(Vec3 center, LivingEntity target, double radius) {
        // This compares squared distances, so radius 3 admits targets up to a squared distance of
        // 9.
        return target.m_20182_().m_82557_(center) <= radius * radius;
    }

    /** An extra constraint derived from the spell's own rules, applied on top
     * of {@link #inArea}. Null means {@link #inArea} is the entire constraint. */
    @Nullable
    Predicate<LivingEntity> nativeConstraint(LivingEntity caster,
            ServerLevel level) {
        return null;
    }

    /** Whether casting is useful for the given targets: at least one is present. */
    boolean useful(List<AuraTargetResolver.Admitted> admitted) {
        // An empty receiving set makes the cast not useful.
        return !admitted.isEmpty();
    }

    /**
     * The receiving set around the cast center. Candidates are gathered from a
     * box slightly larger than the radius, the caster is always considered, and
     * the final choice is made by {@link #admit}.
     */
    List<AuraTargetResolver.Admitted> selectTargets(IAuraPerformer perf,
            ServerLevel level, Vec3 center, float radius,
            TargetingProfile profile) {
        LivingEntity caster = perf.entity();
        Vec3 search = searchCenter(caster, center);
        // The box reaches two blocks past the radius on every axis. With radius 4, it spans 6
        // blocks each way from the search center, and inArea then trims it to the sphere.
        double reach = radius + 2;
        AABB box = new AABB(search, search).m_82377_(reach, reach, reach);
        List<LivingEntity> candidates = level.m_45976_(LivingEntity.class, box);
        // The caster may fall outside the search box when the search center is offset from it. A
        // new list is built rather than adding to the list the level returned.
        if (!candidates.contains(caster)) candidates = withCaster(candidates, caster);
        return admit(perf, level, candidates, search, radius, profile, caster);
    }

    /**
     * The receiving set for a pulse of a placed field, centred on the field and
     * limited by the smaller of the field's and the family's radius.
     */
    List<AuraTargetResolver.Admitted> selectPulseTargets(IAuraPerformer perf,
            ServerLevel level, AoeEntity field, IronsFieldRegistry.Family family) {
        Vec3 center = field.m_20182_();
        // A field larger than its family's radius is still limited to the family radius.
        double r = Math.min(field.getRadius(), family.radius());
        // Fields use a wider six-block margin. The exact containment test in withinField does the
        // final trimming.
        double reach = r + 6;
        AABB box = new AABB(center, center).m_82377_(reach, reach, reach);
        List<LivingEntity> candidates = level.m_45976_(LivingEntity.class, box);
        LivingEntity owner = perf.entity();
        if (!candidates.contains(owner)) candidates = withCaster(candidates, owner);
        return admitField(perf, level, field, candidates, r, family.profile(), owner);
    }

    final List<AuraTargetResolver.Admitted> admit(IAuraPerformer perf,
            ServerLevel level, List<LivingEntity> candidates, Vec3 center,
            double radius, TargetingProfile profile, LivingEntity caster) {
        Predicate<LivingEntity> physics = nativeConstraint(caster, level);
        Predicate<LivingEntity> area = t -> inArea(center, t, radius);
        // With no native constraint, the sphere test alone decides; otherwise both must hold.
        Predicate<LivingEntity> constraint = physics == null ? area : area.and(physics);
        return finish(perf, candidates, center, profile, caster, constraint);
    }

    /** The pulse receiving set — the one difference from {@link #admit} is that
     * containment is tested against the field's own geometry
     * ({@link #withinField}) rather than a sphere around the center. */
    final List<AuraTargetResolver.Admitted> admitField(IAuraPerformer perf,
            ServerLevel level, AoeEntity field, List<LivingEntity> candidates,
            double radius, TargetingProfile profile, LivingEntity owner) {
        Vec3 center = field.m_20182_();
        Predicate<LivingEntity> area = t -> withinField(field, t, radius);
        return finish(perf, candidates, center, profile, owner, area);
    }

    /** Shared tail: resolver selection, the support relationship, and the policy. */
    private List<AuraTargetResolver.Admitted> finish(IAuraPerformer perf,
            List<LivingEntity> candidates, Vec3 center, TargetingProfile profile,
            LivingEntity caster, Predicate<LivingEntity> constraint) {
        // Unsupported spells: the resolver's selection is final.
        if (!support()) {
            // The distance bound is effectively disabled because the constraint predicate already
            // limits the area.
            return AuraTargetResolver.select(perf, candidates, center, Double.MAX_VALUE,
                    profile, AuraApplicator.petAllowlist(), constraint);
        }
        // Select without a cap so the support filter sees every candidate;
        // TargetPolicy applies the priority and the configured cap afterward.
        TargetingProfile uncapped = new TargetingProfile(
                profile.allowedCategories(), Integer.MAX_VALUE, false);
        List<AuraTargetResolver.Admitted> considered = AuraTargetResolver.select(perf,
                candidates, center, Double.MAX_VALUE, uncapped,
                AuraApplicator.petAllowlist(), constraint);
        List<AuraTargetResolver.Admitted> allies = new ArrayList<>(considered.size());
        for (AuraTargetResolver.Admitted a : considered) {
            if (supportRelationship(caster, a)) allies.add(a);
        }
        // Priority is by category, then squared distance, with the entity UUID supplied as the
        // last key; the configured per-tick cap applies only to the allies that survived.
        return TargetPolicy.prioritize(allies, AuraTargetResolver.Admitted::category,
                AuraTargetResolver.Admitted::distanceSq, a -> a.entity().m_20148_(),
                profile.maxTargetsPerTick());
    }

    /**
     * Whether a target should receive a supportive spell: never one a neutral
     * caster is angry at; musicians and own pets always; anyone else only if
     * {@link Utils#shouldHealEntity} allows it.
     */
    static boolean supportRelationship(LivingEntity caster, AuraTargetResolver.Admitted a) {
        LivingEntity target = a.entity();
        // The anger check runs before the category check, so even a musician or own pet that a
        // neutral caster is angry at is refused.
        if (caster instanceof NeutralMob nm && nm.m_21674_(target)) return false;
        if (a.category() == EntityCategory.MUSICIAN || a.category() == EntityCategory.OWN_PET) {
            return true;
        }
        return Utils.shouldHealEntity(caster, target);
    }

    /**
     * Whether an entity is within a field's geometry. A circular field uses the
     * distance to the field; any other field uses its bounding box, narrowed
     * horizontally to at most {@code radius} around the field center and
     * widened by half the target's width and a half-block vertical margin.
     */
    static boolean withinField(AoeEntity field, LivingEntity target, double radius) {
        if (field.isCircular()) {
            // A circular field measures the squared distance to the field entity's position, not
            // to its box.
            return target.m_20280_(field) <= radius * radius;
        }
        AABB box = field.m_20191_();
        // The half-extent is capped at the radius. A 10-block-wide box with radius 3 gives a
        // half-extent of 3.
        double half = Math.min(box.m_82362_() * 0.5, radius);
        Vec3 c = field.m_20182_();
        Vec3 p = target.m_20182_();
        // Horizontally, the target's half width is added so a body overlapping the edge counts.
        // Vertically, the target's head must reach within 0.5 below the box bottom, and its feet
        // must be no more than 0.5 above the box top.
        return Math.abs(p.f_82479_ - c.f_82479_) <= half + target.m_20205_() * 0.5
                && Math.abs(p.f_82481_ - c.f_82481_) <= half + target.m_20205_() * 0.5
                && p.f_82480_ + target.m_20206_() >= box.f_82289_ - 0.5
                && p.f_82480_ <= box.f_82292_ + 0.5;
    }

    private static List<LivingEntity> withCaster(List<LivingEntity> candidates, LivingEntity caster) {
        // The capacity is sized for exactly one extra entry, the caster.
        List<LivingEntity> out = new ArrayList<>(candidates.size() + 1);
        out.addAll(candidates);
        out.add(caster);
        return out;
    }
}
