package com.telvovel.effectiveinstruments.compat.irons_spellbooks;

import com.telvovel.effectiveinstruments.aura.AuraTargetResolver;
import com.telvovel.effectiveinstruments.config.EIClientConfig;
import com.telvovel.effectiveinstruments.performer.IAuraPerformer;
import com.telvovel.effectiveinstruments.performer.PerformerRegistry;
import com.telvovel.effectiveinstruments.spell.PresentationPrefs;
import com.telvovel.effectiveinstruments.spell.StopReason;

import io.redspace.ironsspellbooks.api.util.CameraShakeData;
import io.redspace.ironsspellbooks.api.util.CameraShakeManager;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.entity.spells.AoeEntity;
import io.redspace.ironsspellbooks.network.SyncCameraShakePacket;
import io.redspace.ironsspellbooks.setup.PacketDistributor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Static method targets called from the Iron's Spellbooks mixin hooks. Each hook lets EI substitute its
 * own targeting and presentation gating for the native behavior while an EI cast scope is active.
 */
public final class IronsHookBridge {

    // -------------------------------------------------- scope-gated cast path

    /**
     * Returns the subset of the native targets that the current harmful cast admits, or the native list
     * unchanged outside such a cast.
     */
    public static List<Entity> filterWaveTargets(List<Entity> nativeTargets, Entity source) {
        IronsCastScope.Scope scope = IronsCastScope.currentCast();
        // The caster is compared by identity. Support casts and foreign sources get the native
        // list untouched.
        if (scope == null || scope.caster() != source || scope.support()) {
            return nativeTargets;
        }
        List<Entity> out = new ArrayList<>(Math.min(nativeTargets.size(), scope.admitted().size()));
        for (Entity e : nativeTargets) {
            // Non-living entities are dropped even when admitted.
            if (e instanceof LivingEntity && scope.admits(e)) {
                out.add(e);
            }
        }
        return out;
    }

    /** True when the current cast must not transform mobs. */
    public static boolean suppressThunderHit() {
        IronsCastScope.Scope scope = IronsCastScope.currentCast();
        return scope != null && scope.suppressTransformations();
    }

    /**
     * Inside a support cast or pulse of the healer, only admitted targets are healed; otherwise Iron's
     * own rule applies.
     */
    public static boolean shouldHeal(Entity healer, Entity target) {
        IronsCastScope.Scope scope = IronsCastScope.current();
        // Only CAST and PULSE scopes decide healing; CHILD_SPAWN and PRESENTATION scopes fall back
        // to Iron's rule.
        if (scope == null || !scope.support() || scope.caster() != healer
                || (scope.kind() != IronsCastScope.Kind.CAST && scope.kind() != IronsCastScope.Kind.PULSE)) {
            return Utils.shouldHealEntity(healer, target);
        }
        return scope.admits(target);
    }

    // -------------------------------------------------- pulse refresh (AoeEntity field family)

    /**
     * AoeEntity.checkHits head: refresh the admitted targets for this pulse and publish them in a PULSE
     * scope. Returns true to cancel the native pulse (the family was ended), false to let it run.
     */
    public static boolean onCheckHitsHead(AoeEntity field) {
        IronsFieldRegistry.Family family = IronsFieldRegistry.familyOf(field);
        if (family == null) {
            return false; // not an EI field — untouched
        }
        // Client-side fields are left to the native pulse.
        if (!(field.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        var performer = resolvePerformer(level, family);
        // After the family is ended, true cancels this pulse so it does not run unfiltered.
        if (performer == null || !performer.m_6084_()) {
            IronsFieldRegistry.end(family, performer == null ? StopReason.REMOVED : StopReason.DEATH);
            return true;
        }
        Optional<IAuraPerformer> perf = PerformerRegistry.wrap(performer, family.tier());
        if (perf.isEmpty()) {
            IronsFieldRegistry.end(family, StopReason.REMOVED);
            return true;
        }
        List<AuraTargetResolver.Admitted> admitted = family.adapter()
                .selectPulseTargets(perf.get(), level, field, family);
        Set<UUID> ids = new HashSet<>();
        for (AuraTargetResolver.Admitted a : admitted) {
            ids.add(a.entity().m_20148_());
        }
        // This scope is popped in onCheckHitsReturn, found by the field as subject. When the head
        // returns true nothing is pushed and the return hook finds nothing.
        IronsCastScope.push(new IronsCastScope.Scope(IronsCastScope.Kind.PULSE, family, performer,
                family.support(), ids, field, family.adapter(), !family.allowTransformations()));
        return false;
    }

    public static void onCheckHitsReturn(AoeEntity field) {
        IronsCastScope.Scope s = IronsCastScope.forSubject(IronsCastScope.Kind.PULSE, field);
        if (s != null) {
            IronsCastScope.pop(s);
        }
    }

    /**
     * AoeEntity.applyEffect head: returns true to suppress the effect on this target. Non-EI fields pass
     * through; inside a pulse the pulse's admitted set decides; otherwise the target must be admitted
     * within the smaller of the field and family radius.
     */
    public static boolean onApplyEffectHead(AoeEntity field, LivingEntity target) {
        IronsFieldRegistry.Family family = IronsFieldRegistry.familyOf(field);
        if (family == null) {
            return false;
        }
        IronsCastScope.Scope pulse = IronsCastScope.forSubject(IronsCastScope.Kind.PULSE, field);
        if (pulse != null) {
            // true suppresses the effect, so the admit result is inverted.
            return !pulse.admits(target);
        }
        if (!(field.m_9236_() instanceof ServerLevel level)) {
            // Outside a pulse, a missing level, performer or performer wrapper suppresses the
            // effect instead of passing it through.
            return true;
        }
        LivingEntity performer = resolvePerformer(level, family);
        if (performer == null) {
            return true;
        }
        Optional<IAuraPerformer> perf = PerformerRegistry.wrap(performer, family.tier());
        if (perf.isEmpty()) {
            return true;
        }
        var admitted = family.adapter().admitField(perf.get(), level, field, List.of(target),
                Math.min(field.getRadius(), family.radius()), family.profile(), performer);
        // An empty admitted list means the target was refused, so the effect is suppressed.
        return admitted.isEmpty();
    }

    // -------------------------------------- recursive child scope

    /**
     * AoeEntity.createChild head: open a CHILD_SPAWN scope so children spawned by an EI-owned field are
     * tagged into its family. Passes through for EI-unowned parents.
     */
    public static void onCreateChildHead(AoeEntity parent) {
        IronsFieldRegistry.Family family = IronsFieldRegistry.familyOf(parent);
        if (family == null) {
            return;
        }
        // The owner may be null when the parent is neither a projectile with a living owner nor
        // living itself.
        IronsCastScope.push(new IronsCastScope.Scope(IronsCastScope.Kind.CHILD_SPAWN, family, parentOwner(parent),
                family.support(), Set.of(), parent, family.adapter(), !family.allowTransformations()));
    }

    public static void onCreateChildReturn(AoeEntity parent) {
        IronsCastScope.Scope s = IronsCastScope.forSubject(IronsCastScope.Kind.CHILD_SPAWN, parent);
        if (s != null) {
            IronsCastScope.pop(s);
        }
    }

    // ------------------------------------------- field-tick presentation scope

    /**
     * Field tick head: open a PRESENTATION scope on the server for EI-owned fields, so particles and
     * camera shake raised during the tick are routed through the per-player presentation prefs.
     */
    public static void onFieldTickHead(Entity field) {
        IronsFieldRegistry.Family family = IronsFieldRegistry.familyOf(field);
        if (family == null || field.m_9236_().m_5776_()) {
            return;
        }
        IronsCastScope.push(new IronsCastScope.Scope(IronsCastScope.Kind.PRESENTATION, family,
                parentOwner(field), family.support(), Set.of(), field, family.adapter(), !family.allowTransformations()));
    }

    public static void onFieldTickReturn(Entity field) {
        IronsCastScope.Scope s = IronsCastScope.forSubject(IronsCastScope.Kind.PRESENTATION, field);
        if (s != null) {
            IronsCastScope.pop(s);
        }
    }

    /**
     * While an EI scope is active on a server level, send the particles to every player individually,
     * gated by each player's particle preference, and return true to suppress the native send.
     */
    public static boolean onSpawnParticles(Level level, ParticleOptions particle,
                                           double x, double y, double z, int count, double dx, double dy, double dz,
                                           double speed, boolean force) {
        // Returning false leaves the native particle send in place.
        if (!IronsCastScope.active() || !(level instanceof ServerLevel serverLevel)) {
            return false;
        }
        MinecraftServer server = serverLevel.m_7654_();
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            EIClientConfig.ParticlesMode mode = PresentationPrefs.of(p.m_20148_()).particles();
            if (mode == EIClientConfig.ParticlesMode.NONE) {
                continue;
            }
            int n = count;
            // The reduction floors and never goes below one: a count of 10 sends 2, a count of 3
            // sends 1, and a count of 1 is sent unchanged.
            if (mode == EIClientConfig.ParticlesMode.MINIMAL && count > 1) {
                n = Math.max(1, count / 4); // reduced, not removed
            }
            serverLevel.m_8624_(p, particle, force, x, y, z, n, dx, dy, dz, speed);
        }
        return true;
    }

    /**
     * While an EI scope is active, register the shake and send it to every player without reduced
     * motion; returns true to suppress the native camera shake.
     */
    public static boolean onAddCameraShake(CameraShakeData data) {
        if (!IronsCastScope.active()) {
            return false;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Without a server the native shake path is kept.
        if (server == null) {
            return false;
        }
        // The shake is registered once regardless of preferences; reduced-motion players only miss
        // the packet.
        CameraShakeManager.cameraShakeData.add(data);
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (PresentationPrefs.of(p.m_20148_()).reducedMotion()) {
                continue;
            }
            PacketDistributor.sendToPlayer(p, new SyncCameraShakePacket(data, false));
        }
        return true;
    }

    /** Live performer of a family in this level, looked up by entity or player UUID; null if elsewhere. */
    private static LivingEntity resolvePerformer(ServerLevel level, IronsFieldRegistry.Family family) {
        Entity e = level.m_8791_(family.performerId());
        if (e == null) {
            e = level.m_7654_().m_6846_().m_11259_(family.performerId());
        }
        // A performer found in another level yields null, which callers treat as missing.
        if (e != null && e.m_9236_() != level) {
            return null; // performer is in another dimension
        }
        return e instanceof LivingEntity living ? living : null;
    }

    private static LivingEntity parentOwner(Entity field) {
        // The owner is a projectile's owner when that owner is living, otherwise the field itself
        // when living, otherwise null.
        if (field instanceof Projectile proj && proj.m_19749_() instanceof LivingEntity owner) {
            return owner;
        }
        return field instanceof LivingEntity living ? living : null;
    }

    private IronsHookBridge() {
    }
}
