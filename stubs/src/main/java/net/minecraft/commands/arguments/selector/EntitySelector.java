/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.commands.arguments.selector.EntitySelector, a parsed target: a player name, a UUID, or
 * {@code @s @p @a @e} with the options type, name, distance, limit and sort. @e and @a span every level; with a distance only the
 * source's level. Host-side methods have plain names (the mod calls only EntityArgument). */
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class EntitySelector {
    public enum Sort { NEAREST, FURTHEST, ARBITRARY }

    final int maxResults;
    final boolean includesEntities;
    final boolean currentEntity;
    @Nullable final String playerName;
    @Nullable final UUID entityUUID;
    @Nullable final ResourceLocation type;
    final boolean typeInverse;
    @Nullable final String name;
    final boolean nameInverse;
    @Nullable final Double minDistance;
    @Nullable final Double maxDistance;
    final Sort sort;

    EntitySelector(int maxResults, boolean includesEntities, boolean currentEntity, @Nullable String playerName,
                   @Nullable UUID entityUUID, @Nullable ResourceLocation type, boolean typeInverse, @Nullable String name,
                   boolean nameInverse, @Nullable Double minDistance, @Nullable Double maxDistance, Sort sort) {
        this.maxResults = maxResults;
        this.includesEntities = includesEntities;
        this.currentEntity = currentEntity;
        this.playerName = playerName;
        this.entityUUID = entityUUID;
        this.type = type;
        this.typeInverse = typeInverse;
        this.name = name;
        this.nameInverse = nameInverse;
        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
        this.sort = sort;
    }

    public int getMaxResults() {
        return maxResults;
    }

    /** An {@code @} selector (not a player name or a UUID). */
    public boolean usesSelector() {
        return playerName == null && entityUUID == null;
    }

    public boolean includesEntities() {
        return includesEntities;
    }

    /**
     * Minecraft checks permission level 2 for an @ selector inside this method; here that check is
     * made only by EntityArgument, so calling this directly skips it.
     */
    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> list = findEntities(source);
        if (list.isEmpty()) throw EntityArgument.NO_ENTITIES_FOUND.create();
        if (list.size() > 1) throw EntityArgument.ERROR_NOT_SINGLE_ENTITY.create();
        return list.get(0);
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) {
        MinecraftServer server = source.m_81377_();
        if (playerName != null) {
            ServerPlayer p = server.m_6846_().m_11255_(playerName);
            return p == null ? List.of() : List.of(p);
        }
        if (entityUUID != null) {
            for (Entity e : everything(server, null)) if (e.m_20148_().equals(entityUUID)) return List.of(e);
            return List.of();
        }
        Vec3 origin = source.m_81371_();
        if (currentEntity) {
            Entity self = source.m_81373_();
            return self != null && matches(self, origin) ? List.of(self) : List.of();
        }
        ServerLevel onlyLevel = minDistance != null || maxDistance != null ? source.m_81372_() : null;
        List<Entity> found = new ArrayList<>();
        for (Entity e : includesEntities ? everything(server, onlyLevel) : players(server, onlyLevel)) {
            if (matches(e, origin)) found.add(e);
        }
        if (sort == Sort.NEAREST) {
            found.sort(Comparator.comparingDouble(e -> distanceSqr(e, origin)));
        } else if (sort == Sort.FURTHEST) {
            found.sort(Comparator.<Entity>comparingDouble(e -> distanceSqr(e, origin)).reversed());
        }
        return found.size() > maxResults ? found.subList(0, maxResults) : found;
    }

    private boolean matches(Entity e, Vec3 origin) {
        if (e.m_213877_()) return false;
        if (type != null) {
            boolean same = type.equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()));
            if (same == typeInverse) return false;
        }
        if (name != null && e.m_7755_().getString().equals(name) == nameInverse) return false;
        double d2 = distanceSqr(e, origin);
        if (minDistance != null && d2 < minDistance * minDistance) return false;
        if (maxDistance != null && d2 > maxDistance * maxDistance) return false;
        return true;
    }

    private static double distanceSqr(Entity e, Vec3 origin) {
        Vec3 p = e.m_20182_();
        double dx = p.f_82479_ - origin.f_82479_;
        double dy = p.f_82480_ - origin.f_82480_;
        double dz = p.f_82481_ - origin.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    private static List<Entity> players(MinecraftServer server, @Nullable ServerLevel only) {
        List<Entity> out = new ArrayList<>();
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (only == null || p.m_9236_() == only) out.add(p);
        }
        return out;
    }

    /** Every entity of every level (or of one), players included, each once. */
    private static List<Entity> everything(MinecraftServer server, @Nullable ServerLevel only) {
        Map<Entity, Boolean> seen = new IdentityHashMap<>();
        List<Entity> out = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) {
            if (only != null && level != only) continue;
            for (Entity e : level.allEntities()) if (seen.put(e, Boolean.TRUE) == null) out.add(e);
        }
        for (Entity p : players(server, only)) if (seen.put(p, Boolean.TRUE) == null) out.add(p);
        return Collections.unmodifiableList(out);
    }
}
