package com.telvovel.effectiveinstruments.aura;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Ownership journal: which performer contributed which MobEffect to which living target. Used to settle an effect
 * on its target when a contribution is released.
 */
public final class EffectLedger {

    /**
     * How far an effect's remaining duration may run past a contribution's recorded expiry and still be treated as
     * that contribution's instance.
     */
    static final int EXPIRY_SLACK_TICKS = 5;

    /** One performer's stake in an effect on an entity. */
    public record Contribution(int amplifier, boolean ambient, long expiresAt) {}

    /**
     * Dimension is part of the key, so one entity UUID seen in two dimensions gives two separate
     * journal entries.
     */
    private record TargetKey(ResourceKey<Level> dimension, UUID target) {}

    /** targetKey → (effect → (performerUuid → contribution)). */
    private static final Map<TargetKey, Map<MobEffect, Map<UUID, Contribution>>> BY_TARGET = new HashMap<>();
    /** performer → targets it holds contributions on. */
    private static final Map<UUID, Set<TargetKey>> BY_PERFORMER = new HashMap<>();

    private EffectLedger() {}

    /**
     * Apply the effect and journal the performer's contribution when the target now carries it at
     * {@code amplifier}. If the apply was refused, the contribution is still journaled when the live instance matches
     * {@code ambient} and has at least {@code duration - 1} ticks left.
     *
     * @return true when the contribution was journaled
     */
    public static boolean apply(UUID performer, LivingEntity target, MobEffect effect, int amplifier,
                                int duration, boolean ambient, boolean overwriteAllowed) {
        // When overwriting is not allowed, nothing is applied and nothing is journaled.
        if (!overwriteAllowed) return false;
        MobEffectInstance inst = new MobEffectInstance(effect, duration, amplifier, ambient, true, true);
        boolean applied = target.m_7292_(inst);
        MobEffectInstance live = target.m_21124_(effect);
        // Journaling needs the live instance after the call to carry exactly amplifier, whatever
        // m_7292_ returned; a live instance at another amplifier is not this performer's.
        if (live == null || live.m_19564_() != amplifier) return false;
        long expiresAt;
        // Accepted: expiry comes from the live instance's remaining ticks. Refused: the one-tick
        // allowance means a duration of 100 accepts 99 ticks left but not 98.
        if (applied) {
            expiresAt = target.m_9236_().m_46467_() + live.m_19557_();
        } else if (live.m_19571_() != ambient || live.m_19557_() < duration - 1) {
            return false; // refused, and the live instance is not a matching one
        } else {
            expiresAt = target.m_9236_().m_46467_() + duration;
        }
        // The stored ambient flag is the live instance's, which settle later compares against.
        TargetKey tk = new TargetKey(target.m_9236_().m_46472_(), target.m_20148_());
        BY_TARGET.computeIfAbsent(tk, k -> new HashMap<>())
                .computeIfAbsent(effect, k -> new HashMap<>())
                .put(performer, new Contribution(amplifier, live.m_19571_(), expiresAt));
        // Both indexes are written together; release and pruneExpired rely on BY_PERFORMER naming
        // every target this performer holds.
        BY_PERFORMER.computeIfAbsent(performer, k -> new HashSet<>()).add(tk);
        return true;
    }

    /** True iff {@code performer} has a journaled contribution to {@code effect} on {@code target}. */
    public static boolean holds(UUID performer, LivingEntity target, MobEffect effect) {
        // Expiry is not checked here, so an expired contribution that has not been pruned still
        // counts.
        Map<MobEffect, Map<UUID, Contribution>> m =
                BY_TARGET.get(new TargetKey(target.m_9236_().m_46472_(), target.m_20148_()));
        if (m == null) return false;
        Map<UUID, Contribution> c = m.get(effect);
        return c != null && c.containsKey(performer);
    }

    /** Targets {@code performer} still holds un-expired contributions on, across all dimensions. */
    public static int activeTargetCount(UUID performer, long gameTime) {
        Set<TargetKey> tks = BY_PERFORMER.get(performer);
        if (tks == null) return 0;
        int n = 0;
        for (TargetKey tk : tks) {
            Map<MobEffect, Map<UUID, Contribution>> m = BY_TARGET.get(tk);
            if (m == null) continue;
            for (Map<UUID, Contribution> c : m.values()) {
                Contribution me = c.get(performer);
                // Break so a target counts once however many effects the performer holds on it;
                // expiresAt equal to gameTime still counts.
                if (me != null && me.expiresAt() >= gameTime) { n++; break; }
            }
        }
        return n;
    }

    /**
     * Remove {@code performer}'s contributions — all of them when {@code onlyEffects} is null, otherwise only those
     * for the listed effects — and {@link #settle} each freed effect on a loaded, living target.
     */
    public static void release(MinecraftServer server, UUID performer, @Nullable Set<MobEffect> onlyEffects) {
        Set<TargetKey> tks = BY_PERFORMER.get(performer);
        // A null server leaves the journal untouched.
        if (tks == null || server == null) return;
        Iterator<TargetKey> tit = tks.iterator();
        while (tit.hasNext()) {
            TargetKey tk = tit.next();
            Map<MobEffect, Map<UUID, Contribution>> effMap = BY_TARGET.get(tk);
            // The target entry is already gone, so only the performer's link to it is dropped.
            if (effMap == null) { tit.remove(); continue; }
            ServerLevel lvl = server.m_129880_(tk.dimension());
            Entity e = lvl == null ? null : lvl.m_8791_(tk.target());
            // An unloaded, missing or dead target still loses its contributions, but nothing is
            // settled on it.
            LivingEntity target = (e instanceof LivingEntity le && le.m_6084_()) ? le : null;

            boolean stillHolds = false;
            Iterator<Map.Entry<MobEffect, Map<UUID, Contribution>>> eit = effMap.entrySet().iterator();
            while (eit.hasNext()) {
                Map.Entry<MobEffect, Map<UUID, Contribution>> ee = eit.next();
                // Effects outside onlyEffects are kept, and stillHolds records whether this target
                // must stay in the performer's index.
                if (onlyEffects != null && !onlyEffects.contains(ee.getKey())) {
                    if (ee.getValue().containsKey(performer)) stillHolds = true;
                    continue;
                }
                Contribution mine = ee.getValue().remove(performer);
                if (mine == null) continue;
                // settle runs after the removal, so survivors no longer includes this performer;
                // settle may also drop expired survivors, hence the emptiness check after it.
                if (target != null) settle(target, ee.getKey(), mine, ee.getValue());
                if (ee.getValue().isEmpty()) eit.remove();
            }
            // Empty maps are removed at every level so size() and describeTarget only see targets
            // with contributions.
            if (effMap.isEmpty()) BY_TARGET.remove(tk);
            if (!stillHolds) tit.remove();
        }
        if (tks.isEmpty()) BY_PERFORMER.remove(performer);
    }

    /**
     * After {@code mine} is removed, rewrite the live instance of {@code effect} on {@code target} — but only if it
     * still looks like {@code mine}'s (same amplifier and ambient, and not outliving
     * {@code mine.expiresAt + EXPIRY_SLACK_TICKS}). The strongest un-expired survivor (highest amplifier, then latest
     * expiry) takes its place; with no survivor the effect is removed.
     */
    private static void settle(LivingEntity target, MobEffect effect, Contribution mine,
                               Map<UUID, Contribution> survivors) {
        long now = target.m_9236_().m_46467_();
        MobEffectInstance current = target.m_21124_(effect);
        if (current == null) return;
        // A different amplifier or ambient flag means the live instance is not this
        // contribution's, so it is left alone.
        if (current.m_19564_() != mine.amplifier() || current.m_19571_() != mine.ambient()) {
            return;
        }
        // Example: expiresAt 1000, now 900: 105 ticks remaining gives 1005 and is settled; 106
        // gives 1006 and is left alone.
        if (now + current.m_19557_() > mine.expiresAt() + EXPIRY_SLACK_TICKS) {
            return;
        }
        Contribution best = null;
        Iterator<Contribution> sit = survivors.values().iterator();
        while (sit.hasNext()) {
            Contribution c = sit.next();
            if (c.expiresAt() < now) { sit.remove(); continue; } // expired surviving contribution → drop
            // Ties on amplifier go to the later expiry; on a full tie the first one seen wins, and
            // HashMap order decides which that is.
            if (best == null || c.amplifier() > best.amplifier()
                    || (c.amplifier() == best.amplifier() && c.expiresAt() > best.expiresAt())) {
                best = c;
            }
        }
        // Only amplifier and ambient are compared, so the live duration stays even when the best
        // survivor expires earlier or later.
        if (best != null && best.amplifier() == current.m_19564_()
                && best.ambient() == current.m_19571_()) {
            return; // the live instance already matches the best survivor; no rewrite
        }
        // With no survivor this removal is the last step and the effect ends.
        target.m_21195_(effect);
        if (best != null) {
            // Example: best.expiresAt 1200, now 1150 gives 50 ticks; never fewer than 1.
            int remaining = (int) Math.max(1L, best.expiresAt() - now);
            target.m_7292_(new MobEffectInstance(effect, remaining, best.amplifier(), best.ambient(), true, true));
        }
    }

    /** Drop contributions whose {@code expiresAt < gameTime}. */
    public static void pruneExpired(long gameTime) {
        Iterator<Map.Entry<TargetKey, Map<MobEffect, Map<UUID, Contribution>>>> tit = BY_TARGET.entrySet().iterator();
        while (tit.hasNext()) {
            Map.Entry<TargetKey, Map<MobEffect, Map<UUID, Contribution>>> t = tit.next();
            Iterator<Map<UUID, Contribution>> eit = t.getValue().values().iterator();
            while (eit.hasNext()) {
                Map<UUID, Contribution> c = eit.next();
                c.values().removeIf(ct -> ct.expiresAt() < gameTime);
                if (c.isEmpty()) eit.remove();
            }
            if (t.getValue().isEmpty()) tit.remove();
        }
        // Runs after the target pass so the performer index is rebuilt against the already pruned
        // BY_TARGET.
        Iterator<Map.Entry<UUID, Set<TargetKey>>> pit = BY_PERFORMER.entrySet().iterator();
        while (pit.hasNext()) {
            Map.Entry<UUID, Set<TargetKey>> p = pit.next();
            p.getValue().removeIf(tk -> {
                Map<MobEffect, Map<UUID, Contribution>> m = BY_TARGET.get(tk);
                if (m == null) return true;
                // A performer keeps a target while it holds any effect there.
                for (Map<UUID, Contribution> c : m.values()) if (c.containsKey(p.getKey())) return false;
                return true;
            });
            if (p.getValue().isEmpty()) pit.remove();
        }
    }

    /** Diagnostic: the (effect, performer-count) contributions currently journaled on {@code target}. */
    public static List<String> describeTarget(LivingEntity target) {
        List<String> out = new ArrayList<>();
        Map<MobEffect, Map<UUID, Contribution>> m =
                BY_TARGET.get(new TargetKey(target.m_9236_().m_46472_(), target.m_20148_()));
        if (m == null) return out;
        for (Map.Entry<MobEffect, Map<UUID, Contribution>> e : m.entrySet()) {
            out.add(ForgeRegistries.MOB_EFFECTS.getKey(e.getKey()) + " ← "
                    + e.getValue().size() + " performer(s)");
        }
        return out;
    }

    /** Number of journaled targets. */
    public static int size() { return BY_TARGET.size(); }

    /** Reset. */
    public static void clear() { BY_TARGET.clear(); BY_PERFORMER.clear(); }
}
