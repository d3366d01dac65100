/* Stand-in for Forge 47 (not Forge): net.minecraftforge.network.PacketDistributor, which players of the current server a message goes to. */
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Only PLAYER, NEAR and ALL are defined here; Forge also has targets such as DIMENSION, SERVER,
 * TRACKING_ENTITY and TRACKING_CHUNK.
 */
public class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER =
            new PacketDistributor<>((server, player) -> List.of(player.get()));
    /** Players in the point's dimension strictly within its radius, except the excluded one. */
    public static final PacketDistributor<TargetPoint> NEAR =
            new PacketDistributor<>((server, point) -> {
                TargetPoint tp = point.get();
                List<ServerPlayer> out = new ArrayList<>();
                for (ServerPlayer p : players(server)) {
                    if (p == tp.excluded || !p.m_9236_().m_46472_().equals(tp.dim)) continue;
                    Vec3 pos = p.m_20182_();
                    double dx = tp.x - pos.f_82479_;
                    double dy = tp.y - pos.f_82480_;
                    double dz = tp.z - pos.f_82481_;
                    if (dx * dx + dy * dy + dz * dz < tp.r2 * tp.r2) out.add(p);
                }
                return out;
            });
    /** Every connected player. */
    public static final PacketDistributor<Void> ALL =
            new PacketDistributor<>((server, unused) -> new ArrayList<>(players(server)));

    private final BiFunction<MinecraftServer, Supplier<T>, List<ServerPlayer>> resolver;

    private PacketDistributor(BiFunction<MinecraftServer, Supplier<T>, List<ServerPlayer>> resolver) {
        this.resolver = resolver;
    }

    private static List<ServerPlayer> players(@Nullable MinecraftServer server) {
        // With no running server this gives no players; Forge's ALL and NEAR would fail on the
        // missing server instead.
        return server == null ? List.of() : server.m_6846_().m_11314_();
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> resolver.apply(ServerLifecycleHooks.getCurrentServer(), input));
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> resolver.apply(ServerLifecycleHooks.getCurrentServer(), () -> null));
    }

    /** The receivers, resolved when the message is sent. */
    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        /**
         * Forge's PacketTarget has no players(): it sends through its own packet consumer, while
         * here SimpleChannel does the delivery.
         */
        public List<ServerPlayer> players() {
            return players.get();
        }
    }

    public static final class TargetPoint {
        @Nullable
        private final ServerPlayer excluded;
        public final double x;
        public final double y;
        public final double z;
        /** The radius (compared squared, as in Forge). */
        public final double r2;
        public final ResourceKey<Level> dim;

        public TargetPoint(@Nullable ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.excluded = excluded;
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }

        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this(null, x, y, z, r2, dim);
        }
    }
}
