/*
 * Once every 20 game ticks, when duets and auras are enabled, gathers living performers that play
 * a non-offensive aura and are not in combat. It clusters them by transitive distance and sends
 * each cluster of two or more a cue packet carrying every member's position and an averaged color.
 * Members come first from the aura manager's active performers, then from players and mobile NPC
 * statuses, with one seen set so an entity counts once. LAST_CUE is static, shared by every level
 * passed to tick, and keyed by dimension plus sorted ids, so a group cued within the cooldown is
 * skipped.
 */
package com.telvovel.effectiveinstruments.aura;

import com.telvovel.effectiveinstruments.compat.immersivemelodies.ImmersiveMelodiesAuraHandler;
import com.telvovel.effectiveinstruments.config.EIServerConfig;
import com.telvovel.effectiveinstruments.network.EIPacketHandler;
import com.telvovel.effectiveinstruments.network.packet.DuetCueS2CPacket;
import com.telvovel.effectiveinstruments.util.GameClock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server side of duets: once a second the server groups performers playing a
 * non-offensive aura within the configured duet range of each other and sends a
 * cue to players near each group.
 */
public final class DuetDirector {

    /** Last cue tick per dimension and sorted group of performer ids. */
    private static final Map<String, Long> LAST_CUE = new HashMap<>();

    /**
     * Position sits at 0.8 of the entity's height above its feet; color is the preset's packed
     * 0xRRGGBB value.
     */
    record Member(UUID id, Vec3 pos, int color) {}

    /** Runs its check only on every 20th game tick. */
    public static void tick(ServerLevel level) {
        if (level.m_46467_() % 20L != 0L) return;
        if (!EIServerConfig.safe(EIServerConfig.DUETS_ENABLED, true)) return;
        if (!EIServerConfig.aurasEnabledSafe()) return;

        long now = level.m_46467_();
        List<Member> members = collect(level, now);
        if (members.size() < 2) return;

        // Range defaults to 8, compared as a squared distance in groups, so members up to 8 blocks
        // apart link.
        double range = EIServerConfig.safe(EIServerConfig.DUETS_RANGE, 8);
        for (List<Member> group : groups(members, range)) {
            List<String> ids = new ArrayList<>();
            for (Member m : group) ids.add(m.id().toString());
            // Sorting makes the key independent of the order groups() returns members, so the same
            // set of performers always hits the same cooldown entry.
            Collections.sort(ids);
            String key = level.m_46472_().m_135782_() + "|" + String.join(",", ids);
            Long last = LAST_CUE.get(key);
            int cooldown = EIServerConfig.safe(EIServerConfig.DUETS_CUE_COOLDOWN_TICKS, 200);
            if (GameClock.within(now, last == null ? Long.MIN_VALUE : last, cooldown)) continue;
            // The tick is stored before sending, so this group waits out the cooldown from now.
            LAST_CUE.put(key, now);

            List<Vec3> positions = new ArrayList<>();
            int r = 0;
            int g = 0;
            int b = 0;
            for (Member m : group) {
                positions.add(m.pos());
                // Channels are summed separately and later divided with integer division; for
                // example 0xFF0000 and 0x0000FF average to 0x7F007F, since 255 / 2 is 127.
                r += (m.color() >> 16) & 0xFF;
                g += (m.color() >> 8) & 0xFF;
                b += m.color() & 0xFF;
            }
            int n = group.size();
            int color = ((r / n) << 16) | ((g / n) << 8) | (b / n);
            // The cue reaches players within 48 blocks of the first member's position in this
            // dimension, not of the group's center.
            Vec3 c = positions.get(0);
            EIPacketHandler.CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                            c.f_82479_, c.f_82480_, c.f_82481_, 48.0, level.m_46472_())),
                    new DuetCueS2CPacket(positions, color,
                            EIServerConfig.safe(EIServerConfig.DUETS_SOUND, true)));
        }

        // Pruning runs only once the map holds more than 512 keys; it drops entries older than
        // 6000 ticks and any whose tick lies after now.
        if (LAST_CUE.size() > 512) {
            LAST_CUE.values().removeIf(t -> now - t > 6000L || now < t);
        }
    }

    /**
     * Live performers outside combat with a non-offensive aura playing: active
     * managed performers first, then mobile players and NPCs, each counted once.
     */
    private static List<Member> collect(ServerLevel level, long now) {
        List<Member> out = new ArrayList<>();
        java.util.Set<UUID> seen = new java.util.HashSet<>();
        // A managed id must resolve to a living entity in this level and be active at now; its
        // aura comes from the manager's selected preset.
        for (UUID id : AuraManager.activePerformerIds()) {
            Entity e = level.m_8791_(id);
            if (!(e instanceof LivingEntity living) || !living.m_6084_()) continue;
            if (!AuraManager.isActive(id, now)) continue;
            if (inCombat(living, now)) continue;
            AuraManager.PlayerAuraState s = AuraManager.getState(id);
            AuraPreset p = s == null ? null : s.getSelectedAura();
            if (p == null || p.isOffensive()) continue;
            // seen.add returns false for a repeat, so a duplicated id is added once and the later
            // mobile passes skip it.
            if (seen.add(id)) out.add(new Member(id, living.m_20182_().m_82520_(
                    0, living.m_20206_() * 0.8, 0), p.color()));
        }
        for (ServerPlayer player : level.m_6907_()) {
            addMobile(out, seen, player, now);
        }
        for (UUID id : ImmersiveMelodiesAuraHandler.activeMobileNpcIds()) {
            Entity e = level.m_8791_(id);
            if (e instanceof LivingEntity living) addMobile(out, seen, living, now);
        }
        return out;
    }

    private static void addMobile(List<Member> out, java.util.Set<UUID> seen,
                                  LivingEntity living, long now) {
        if (seen.contains(living.m_20148_()) || inCombat(living, now)) return;
        ImmersiveMelodiesAuraHandler.Status st = ImmersiveMelodiesAuraHandler.status(living.m_20148_());
        // A missing status, one without an aura id, or a suppressed one leaves the entity out.
        if (st == null || st.auraId() == null || st.suppressed()) return;
        // Only count a status that was active within the last 40 ticks.
        if (!GameClock.within(now, st.lastActiveTick(), 40)) return;
        AuraPreset p = AuraRegistry.getById(st.auraId()).orElse(null);
        if (p == null || p.isOffensive()) return;
        seen.add(living.m_20148_());
        out.add(new Member(living.m_20148_(), living.m_20182_().m_82520_(
                0, living.m_20206_() * 0.8, 0), p.color()));
    }

    private static boolean inCombat(LivingEntity e, long now) {
        // A mob holding a target is in combat; any other entity is when m_21188_ is non-null and
        // f_19797_ minus m_21213_ is under 100.
        if (e instanceof Mob mob && mob.m_5448_() != null) return true;
        return e.m_21188_() != null && e.f_19797_ - e.m_21213_() < 100;
    }

    /** Union-find transitive grouping by pairwise distance. */
    static List<List<Member>> groups(java.util.Collection<Member> members, double range) {
        List<Member> list = new ArrayList<>(members);
        int n = list.size();
        int[] parent = new int[n];
        for (int i = 0; i < n; i++) parent[i] = i;
        double r2 = range * range;
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                // Linking is transitive: with A–B and B–C each 6 apart at range 8, A, B and C form
                // one group even though A–C is 12.
                if (list.get(i).pos().m_82557_(list.get(j).pos()) <= r2) union(parent, i, j);
            }
        }
        Map<Integer, List<Member>> byRoot = new HashMap<>();
        for (int i = 0; i < n; i++) {
            byRoot.computeIfAbsent(find(parent, i), k -> new ArrayList<>()).add(list.get(i));
        }
        List<List<Member>> out = new ArrayList<>();
        // Singletons are dropped, and group order follows HashMap iteration.
        for (List<Member> g : byRoot.values()) if (g.size() >= 2) out.add(g);
        return out;
    }

    private static int find(int[] p, int i) {
        while (p[i] != i) {
            // Path halving points each visited node at its grandparent, shortening later lookups.
            p[i] = p[p[i]];
            i = p[i];
        }
        return i;
    }

    private static void union(int[] p, int a, int b) {
        int ra = find(p, a);
        int rb = find(p, b);
        // Roots are joined without rank, always hanging a's root under b's.
        if (ra != rb) p[ra] = rb;
    }

    public static void clear() {
        // Empties the cooldown map, so each group can be cued again on its next check.
        LAST_CUE.clear();
    }

    private DuetDirector() {}
}
