package com.telvovel.effectiveinstruments.aura;

import com.telvovel.effectiveinstruments.performer.IAuraPerformer;
import com.telvovel.effectiveinstruments.performer.NpcPolicy;
import com.telvovel.effectiveinstruments.performer.OwnerResolver;
import com.telvovel.effectiveinstruments.performer.PerformerRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

/**
 * Decides what a performer is allowed to affect.
 *
 * <p>{@link TargetPolicy} is the pure filter; this class assembles the {@link
 * TargetPolicy.Facts} from live Minecraft state, then selects, ranks, and caps.</p>
 *
 * <p>Two questions are kept separate:</p>
 * <ul>
 *   <li><b>legal target</b> ({@link #decide}) — what the ruleset permits this
 *       performer to act on,</li>
 *   <li><b>intended subject</b> ({@link TargetingProfile}) — which categories a
 *       particular effect was configured to touch.</li>
 * </ul>
 */
public final class AuraTargetResolver {

    /**
     * A candidate admitted by the policy, with the facts that ranking needs.
     *
     * @param entity   the living entity that passed every gate
     * @param category its category for this performer
     * @param distanceSq squared distance from the aura center
     */
    public record Admitted(LivingEntity entity, EntityCategory category, double distanceSq) {}

    /**
     * Decide one candidate for one performer.
     */
    public static TargetPolicy.Decision decide(
            IAuraPerformer performer, LivingEntity candidate,
            TargetingProfile profile, Set<ResourceLocation> extraPets) {
        // The performer's own entity is classified as MUSICIAN without going through classify.
        LivingEntity source = performer.entity();
        boolean self = candidate == source;

        EntityCategory category = self
                ? EntityCategory.MUSICIAN
                : EntityCategory.classify(performer, candidate, extraPets);

        boolean offensive = profile.offensive();
        boolean candidateIsPlayer = candidate instanceof Player;

        // Owners are only looked up for non-player candidates other than the performer.
        Optional<java.util.UUID> owner = !self && !candidateIsPlayer
                ? OwnerResolver.ownerOf(candidate)
                : Optional.empty();
        // Unresolved ownership matters only for offensive effects on non-player candidates other
        // than the performer.
        boolean unresolved = offensive && !self && !candidateIsPlayer
                && owner.isEmpty() && OwnerResolver.ownershipUnresolved(candidate);

        MinecraftServer server = source.m_20194_();
        // A pet counts as player-owned only when a server can confirm its owner id.
        boolean ownerIsPlayer = owner.isPresent() && server != null && isPlayerUuid(server, owner.get());

        java.util.Optional<java.util.UUID> performerOwner = performer.ownerUuid();
        // A non-player performer is player-side when its owner id belongs to a player.
        boolean performerIsPlayerSide = performer.isPlayer()
                || performerOwner.isPresent() && server != null
                && isPlayerUuid(server, performerOwner.get());

        // PvP follows the server setting; without a server it is treated as allowed.
        boolean pvpEnabled = server == null || server.m_129799_();

        TargetPolicy.Facts facts = new TargetPolicy.Facts(
                self,
                candidate.m_6084_(),
                candidate.m_5833_(),
                candidate.m_9236_() == source.m_9236_(),
                category,
                candidateIsPlayer,
                ownerIsPlayer,
                performerIsPlayerSide,
                pvpEnabled,
                offensive && !self && teamProtected(performer, candidate, server),
                unresolved);

        TargetPolicy.Decision decision = TargetPolicy.decide(facts, offensive, profile.allowedCategories());
        // Applied after the policy so it can only remove candidates, never admit one.
        if (decision.admitted() && !self && !candidateIsPlayer
                && !NpcPolicy.targetsAllowed() && PerformerRegistry.isAdapterNpc(candidate)) {
            // Adapter-owned NPCs stay untargetable until the server opts in.
            return new TargetPolicy.Decision(false, category,
                    TargetPolicy.Exclusion.CATEGORY_DISABLED);
        }
        return decision;
    }

    /**
     * Select the bounded, ranked set of affected entities for one performer.
     *
     * @param nativeConstraint an extra predicate every admitted entity must also pass,
     *                         or {@code null} for none.
     */
    public static List<Admitted> select(
            IAuraPerformer performer, Iterable<? extends Entity> candidates, Vec3 center,
            double radius, TargetingProfile profile, Set<ResourceLocation> extraPets,
            @Nullable Predicate<LivingEntity> nativeConstraint) {

        int cap = profile.maxTargetsPerTick();
        // A cap of zero or less returns before any candidate is examined.
        if (cap <= 0) return List.of();

        double radiusSq = radius * radius;
        List<Admitted> admitted = new ArrayList<>();
        boolean sawSelf = false;

        for (Entity candidate : candidates) {
            if (!(candidate instanceof LivingEntity living)) continue;
            // Tracked so the performer is not considered twice when the candidates already include
            // it.
            if (living == performer.entity()) sawSelf = true;
            consider(performer, living, center, radiusSq, profile, extraPets, nativeConstraint, admitted);
        }

        // A supportive performer always considers itself, even when the candidates
        // did not include it. An offensive one never does.
        if (!sawSelf && !profile.offensive()) {
            consider(performer, performer.entity(), center, radiusSq, profile, extraPets, nativeConstraint, admitted);
        }

        // Category, squared distance and UUID are handed to prioritize as ranking keys, with cap
        // as the limit.
        return TargetPolicy.prioritize(
                admitted,
                Admitted::category,
                Admitted::distanceSq,
                a -> a.entity().m_20148_(),
                cap);
    }

    /**
     * Plain entity list of the ranked, capped selection around the performer.
     */
    public static List<LivingEntity> gather(
            IAuraPerformer performer, int radius, TargetingProfile profile,
            Set<ResourceLocation> extraPets) {
        LivingEntity source = performer.entity();
        // Off the server level nothing is gathered.
        if (!(source.m_9236_() instanceof ServerLevel)) return List.of();
        // The box is inflated from the bounding box, so its corners reach past radius; with radius
        // 8, an entity offset by (8, 0, 8) is in the box but its distanceSq 128 exceeds 64 and
        // consider drops it.
        AABB box = source.m_20191_().m_82400_(radius);
        List<Admitted> picked = select(performer,
                source.m_9236_().m_6443_(LivingEntity.class, box, e -> e != source && e.m_6084_()),
                source.m_20182_(), radius, profile, extraPets, null);
        List<LivingEntity> out = new ArrayList<>(picked.size());
        for (Admitted a : picked) out.add(a.entity());
        return out;
    }

    private static void consider(
            IAuraPerformer performer, LivingEntity living, Vec3 center, double radiusSq,
            TargetingProfile profile, Set<ResourceLocation> extraPets,
            @Nullable Predicate<LivingEntity> nativeConstraint, List<Admitted> out) {
        double distanceSq = living.m_20182_().m_82557_(center);
        // The squared-distance check comes first so out-of-range entities skip the policy call.
        if (distanceSq > radiusSq) return;
        TargetPolicy.Decision decision = decide(performer, living, profile, extraPets);
        if (!decision.admitted()) return;
        // The extra predicate runs only on entities the policy already admitted.
        if (nativeConstraint != null && !nativeConstraint.test(living)) return;
        out.add(new Admitted(living, decision.category(), distanceSq));
    }

    /**
     * Same scoreboard team without friendly fire protects the candidate. For a
     * non-player performer without a team, its online owner's team is used.
     */
    private static boolean teamProtected(
            IAuraPerformer performer, LivingEntity candidate, @Nullable MinecraftServer server) {
        // npcs.respectScoreboardTeams decides whether teams shield targets from NPC performers.
        if (!performer.isPlayer() && !NpcPolicy.respectScoreboardTeams()) return false;
        net.minecraft.world.scores.Team attackerTeam = performer.entity().m_5647_();
        // The owner's team is used only when the performer itself has no team and is not a player.
        if (attackerTeam == null && !performer.isPlayer() && server != null) {
            java.util.Optional<ServerPlayer> owner = performer.ownerIfOnline(server);
            if (owner.isPresent()) attackerTeam = owner.get().m_5647_();
        }
        // Either side without a team means no protection.
        if (attackerTeam == null) return false;
        net.minecraft.world.scores.Team targetTeam = candidate.m_5647_();
        return targetTeam != null && attackerTeam.m_83536_(targetTeam) && !attackerTeam.m_6260_();
    }

    private static boolean isPlayerUuid(MinecraftServer server, java.util.UUID id) {
        if (server.m_6846_().m_11259_(id) != null) return true;
        // An id known to m_129927_ also counts, so a pet of an offline player still resolves as
        // player-owned.
        return server.m_129927_() != null && server.m_129927_().m_11002_(id).isPresent();
    }

    private AuraTargetResolver() {}
}
