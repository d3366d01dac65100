/*
 * Keeps the server-side record of which spell entities belong to which instrument cast, so they
 * can be capped, tracked and cleaned up together. begin() registers a family before the spell
 * runs, and onEntityJoin() then claims spawns that the current cast scope expects, stamping them
 * and indexing them by entity UUID. Three static maps (by family id, by entity UUID, by performer
 * UUID) share the same Family objects and must be kept in step. Families end through end(), which
 * is reached by replacement, by the last entity leaving, or by the throttled tick() watchdog on
 * expiry, catalog reload, performer loss, death or dimension change.
 */
package com.telvovel.effectiveinstruments.compat.irons_spellbooks;

import com.telvovel.effectiveinstruments.aura.Polarity;
import com.telvovel.effectiveinstruments.aura.TargetingProfile;
import com.telvovel.effectiveinstruments.performer.PerformerTier;
import com.telvovel.effectiveinstruments.spell.FieldStats;
import com.telvovel.effectiveinstruments.spell.PerformanceCastContext;
import com.telvovel.effectiveinstruments.spell.StopReason;

import io.redspace.ironsspellbooks.entity.spells.AoeEntity;
import io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Tracks every spell-backed field family EI owns on the server. A family maps to one instrument cast
 * and is indexed by family id, by owned entity UUID and by performer UUID.
 *
 * <p>A spell entity is owned only when an active cast scope expected it at spawn time. The PersistentData
 * NBT stamp is used only to discard orphaned entities loaded from disk, never as an ownership source.
 */
final class IronsFieldRegistry {

    /** NBT key for the trace stamp written onto owned entities. */
    static final String TAG = "effectiveinstruments_spell_field";

    /** Random id of this server session, written into the trace stamp. */
    static final UUID SESSION = UUID.randomUUID();

    /** Extra ticks past the spell lifetime before a family expires. */
    static final int EXPIRY_GRACE_TICKS = 40;

    /**
     * One running cast's field: its identity, targeting settings, spawn geometry, lifetime window
     * and the mutable set of owned entity UUIDs, kept in insertion order.
     */
    record Family(UUID familyId, UUID castToken, UUID performerId, @Nullable UUID ownerId, ResourceKey<Level> dimension,
                  ResourceLocation spellId, NativeSpellAdapter adapter, PerformerTier tier, Polarity polarity,
                  TargetingProfile profile, float radius, Vec3 center, long createdTick, long expiryTick,
                  long revision, boolean allowTransformations, Set<UUID> entities) {
        /**
         * Support fields are exactly those with positive polarity; the hook bridge passes this
         * into each scope it opens.
         */
        boolean support() {
            return polarity == Polarity.POSITIVE;
        }
    }

    /**
     * Primary index; presence here is what makes a family live, and end() relies on that to run
     * only once.
     */
    private static final Map<UUID, Family> BY_ID = new HashMap<>();
    /**
     * Owned entity UUID to family; every UUID in a family's entity set should also be a key here.
     */
    private static final Map<UUID, Family> BY_ENTITY = new HashMap<>();
    /**
     * Per-performer families, oldest first, so peekFirst() is the one replaced when the cap is
     * reached.
     */
    private static final Map<UUID, ArrayDeque<Family>> BY_PERFORMER = new HashMap<>();
    /**
     * Sentinel meaning tick() has not yet run a check, so the first call always does.
     */
    private static long lastTickCheck = Long.MIN_VALUE;

    /** Register a new family before the spell executes so its spawns are already owned. */
    static Family begin(PerformanceCastContext ctx, NativeSpellAdapter adapter, int lifetimeTicks,
                        float radius, Vec3 center, long now) {
        ArrayDeque<Family> mine = BY_PERFORMER.computeIfAbsent(ctx.performer().entity().m_20148_(),
                k -> new ArrayDeque<>());
        // Makes room before adding: with a cap of 3 and 3 live families, the oldest is ended once,
        // leaving 2; a cap of 0 or less still allows one family.
        while (mine.size() >= Math.max(1, ctx.maxFieldFamilies())) {
            end(mine.peekFirst(), StopReason.REPLACED); // oldest-first replacement
        }
        // Expiry is creation plus lifetime (at least 1) plus grace: lifetime 100 at tick 1000
        // gives expiry 1140.
        Family f = new Family(UUID.randomUUID(), ctx.castToken(), ctx.performer().entity().m_20148_(),
                ctx.ownerUuid(), ctx.dimension(), adapter.spellId, adapter, ctx.tier(), ctx.polarity(),
                ctx.profile(), radius, center, now, now + Math.max(1, lifetimeTicks) + EXPIRY_GRACE_TICKS,
                ctx.catalogRevision(), ctx.allowMobTransformations(), new LinkedHashSet<>());
        BY_ID.put(f.familyId(), f);
        BY_PERFORMER.computeIfAbsent(f.performerId(), k -> new ArrayDeque<>()).addLast(f);
        return f;
    }

    /** Owning family of a live entity, or null. */
    static @Nullable Family familyOf(Entity entity) {
        return BY_ENTITY.get(entity.m_20148_());
    }

    static boolean isOwned(Entity entity) {
        return BY_ENTITY.containsKey(entity.m_20148_());
    }

    /** Clean up a family: discard its entities and remove them from every index. */
    static void end(@Nullable Family f, StopReason reason) {
        // Removing from BY_ID first makes repeat calls, including a null family, return without
        // further work.
        if (f == null || BY_ID.remove(f.familyId()) == null) {
            return;
        }
        ArrayDeque<Family> mine = BY_PERFORMER.get(f.performerId());
        if (mine != null) {
            mine.remove(f);
            if (mine.isEmpty()) BY_PERFORMER.remove(f.performerId());
        }
        // With no server or no loaded level for the dimension, the indexes are still cleared but
        // entities are left in place.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerLevel level = server == null ? null : server.m_129880_(f.dimension());
        // Each UUID is dropped from BY_ENTITY before its entity is discarded, so the leave event
        // raised by the discard finds no family and does not re-enter end().
        for (UUID id : List.copyOf(f.entities())) {
            BY_ENTITY.remove(id);
            if (level == null) continue;
            Entity e = level.m_8791_(id);
            if (e != null && !e.m_213877_()) {
                e.m_146870_(); // discard, no death/loot
            }
        }
        f.entities().clear();
        IronsSpellProvider.debug("field family {} of {} ended: {}", f.spellId(), f.performerId(), reason);
    }

    /** End every family the performer owns. */
    static void stopPerformer(UUID performerId, StopReason reason) {
        // Iterates a copy because end() removes each family from this same deque.
        ArrayDeque<Family> mine = BY_PERFORMER.get(performerId);
        if (mine == null) return;
        for (Family f : List.copyOf(mine)) {
            end(f, reason);
        }
    }

    static void stopAll(StopReason reason) {
        for (Family f : List.copyOf(BY_ID.values())) {
            end(f, reason);
        }
        // The per-family end() calls already unlink their own entries; clearing afterwards also
        // drops any index entries not reached through BY_ID.
        BY_ENTITY.clear();
        BY_PERFORMER.clear();
    }

    /**
     * Counts across all of a performer's families, so the entity cap in onEntityJoin is per
     * performer rather than per family.
     */
    static FieldStats stats(UUID performerId) {
        ArrayDeque<Family> mine = BY_PERFORMER.get(performerId);
        if (mine == null) return FieldStats.NONE;
        int entities = 0;
        for (Family f : mine) {
            entities += f.entities().size();
        }
        return new FieldStats(mine.size(), entities);
    }

    static int ownedEntityCount(UUID performerId) {
        return stats(performerId).entities();
    }

    static int familyCount() {
        return BY_ID.size();
    }

    // ------------------------------------------------------------------ events

    static void onEntityJoin(EntityJoinLevelEvent event) {
        // Client-side levels are ignored; ownership exists only on the server.
        if (event.getLevel().m_5776_()) {
            return;
        }
        var entity = event.getEntity();
        IronsCastScope.Scope scope = IronsCastScope.currentSpawnScope();
        if (scope != null && scope.family() != null && expected(scope, entity)) {
            Family f = scope.family();
            // Spawn is refused at the cap: with a cap of 64 and 64 entities already owned, the
            // 65th is cancelled and not tagged.
            int owned = ownedEntityCount(f.performerId());
            int cap = IronsSpellProvider.maxOwnedEntities();
            if (owned >= cap) {
                event.setCanceled(true);
                IronsSpellProvider.debug("blocked {} spawn for {}: owned-entity cap {}",
                        entity.m_6095_(), f.performerId(), cap);
                return;
            }
            tag(entity, f);
            align(entity, f);
            return;
        }
        // An EI spell entity loaded from disk has no live cast behind it: discard it.
        if (event.loadedFromDisk() && entity.getPersistentData().m_128441_(TAG)) {
            CompoundTag tag = entity.getPersistentData().m_128469_(TAG);
            Family live = tag.m_128403_("family") ? BY_ID.get(tag.m_128342_("family")) : null;
            // Unlinks the reloaded UUID so the live family no longer counts or tracks it.
            if (live != null) {
                live.entities().remove(entity.m_20148_());
                BY_ENTITY.remove(entity.m_20148_());
            }
            event.setCanceled(true);
            IronsSpellProvider.debug("discarded orphaned EI spell entity {} at {}",
                    entity.m_6095_(), entity.m_20183_());
        }
    }

    static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        // Only owned entities matter; the family ends once its last owned entity has left.
        Family f = BY_ENTITY.remove(event.getEntity().m_20148_());
        if (f == null) {
            return;
        }
        f.entities().remove(event.getEntity().m_20148_());
        if (f.entities().isEmpty()) {
            end(f, StopReason.REMOVED);
        }
    }

    static void tick(MinecraftServer server, long now, long revision) {
        if (BY_ID.isEmpty()) {
            return;
        }
        // Runs at most once per 10 ticks; if the tick counter goes backwards (now below the last
        // check) the check runs at once.
        if (lastTickCheck != Long.MIN_VALUE && now >= lastTickCheck && now - lastTickCheck < 10) {
            return; // ~half-second watchdog cadence
        }
        lastTickCheck = now;
        for (Family f : List.copyOf(BY_ID.values())) {
            // A tick before creation is treated like expiry as well.
            if (now > f.expiryTick() || now < f.createdTick()) {
                end(f, StopReason.SILENCE);
                continue;
            }
            // Families created under an older catalog revision are ended whenever the revision
            // differs.
            if (f.revision() != revision) {
                end(f, StopReason.RELOAD); // catalog revision change drops running fields
                continue;
            }
            ServerLevel level = server.m_129880_(f.dimension());
            Entity performer = level == null ? null : level.m_8791_(f.performerId());
            // If the performer is not in the family's level, the player list is consulted; a
            // player found in another level ends the family as a dimension change.
            if (performer == null) {
                performer = server.m_6846_().m_11259_(f.performerId());
                if (performer != null && performer.m_9236_() != level) {
                    end(f, StopReason.DIMENSION_CHANGE);
                    continue;
                }
            }
            // Not found anywhere ends as REMOVED; found but not alive ends as DEATH.
            if (performer == null || !performer.m_6084_()) {
                end(f, performer == null ? StopReason.REMOVED : StopReason.DEATH);
            }
        }
    }

    // ------------------------------------------------------------- internals

    /** True when the active scope's adapter expects this entity class. */
    private static boolean expected(IronsCastScope.Scope scope, Entity entity) {
        NativeSpellAdapter adapter = scope.adapter();
        // Child spawns are matched against the adapter's child classes, all other spawns against
        // its spawned classes; isInstance also accepts subclasses.
        List<Class<? extends Entity>> classes = scope.kind() == IronsCastScope.Kind.CHILD_SPAWN
                ? adapter.childClasses() : adapter.spawnedClasses();
        for (Class<? extends Entity> c : classes) {
            if (c.isInstance(entity)) return true;
        }
        return false;
    }

    /**
     * Stamps the entity for orphan detection on load and indexes it; of the stamp, only "family"
     * is read back, in onEntityJoin.
     */
    private static void tag(Entity entity, Family f) {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("family", f.familyId());
        tag.m_128362_("performer", f.performerId());
        tag.m_128362_("session", SESSION);
        tag.m_128359_("spell", f.spellId().toString());
        tag.m_128356_("created", f.createdTick());
        entity.getPersistentData().m_128365_(TAG, tag);
        f.entities().add(entity.m_20148_());
        BY_ENTITY.put(entity.m_20148_(), f);
    }

    /** Move ground-placed spawns to the family center and clamp their radius to the family radius. */
    private static void align(Entity entity, Family f) {
        // Ground-placed spells are moved to the family center regardless of where the spell placed
        // them.
        if (f.adapter().catalog.groundPlaced()) {
            Vec3 c = f.center();
            entity.m_6034_(c.f_82479_, c.f_82480_, c.f_82481_);
        }
        // Radius is only ever reduced, never enlarged; an AoeEntity is checked first, so the
        // targeted-area branch applies only to other entity types.
        if (entity instanceof AoeEntity aoe && aoe.getRadius() > f.radius()) {
            aoe.setRadius(f.radius());
        } else if (entity instanceof TargetedAreaEntity visual && visual.getRadius() > f.radius()) {
            visual.setRadius(f.radius());
        }
    }

    static List<Family> familiesOf(UUID performerId) {
        ArrayDeque<Family> mine = BY_PERFORMER.get(performerId);
        // Returns a copy, so callers may end families while iterating it.
        return mine == null ? List.of() : new ArrayList<>(mine);
    }

    /**
     * Clears all indexes without discarding any entity, unlike stopAll().
     */
    static void forgetAll() {
        BY_ID.clear();
        BY_ENTITY.clear();
        BY_PERFORMER.clear();
    }

    static Iterator<Family> iterator() {
        // Iterates a snapshot, so ending families during iteration does not disturb it.
        return List.copyOf(BY_ID.values()).iterator();
    }

    private IronsFieldRegistry() {
    }
}
