/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.level.Level, only the members this mod, the stand-ins and the console host call. A flat world: stone below groundLevel(), air above, plus the blocks placed in it (which do not collide). */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level {
    private static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.m_135788_(new ResourceLocation("dimension"));
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(DIMENSION, new ResourceLocation("overworld"));
    /** NETHER */
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(DIMENSION, new ResourceLocation("the_nether"));

    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int MAX_BUILD_HEIGHT = 320;

    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    protected long gameTime;
    protected long dayTime;
    private int groundLevel = 64;
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new java.util.HashMap<>();
    protected final RandomSource random = RandomSource.m_216327_();
    private final DamageSources damageSources = new DamageSources();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return isClientSide;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** getServer */
    @Nullable
    public abstract MinecraftServer m_7654_();

    /** getScoreboard */
    public abstract Scoreboard m_6188_();

    /** players */
    public abstract List<? extends Player> m_6907_();

    /** damageSources */
    public DamageSources m_269111_() {
        return damageSources;
    }

    /** Host-only: the y of the ground surface (blocks below it are solid). */
    public int groundLevel() {
        return groundLevel;
    }

    // ---- entities ----

    /** addFreshEntity: posts EntityJoinLevelEvent; unless it is cancelled the entity lives in this level. */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_()) return false;
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        // A second entity with an existing UUID replaces the first here, unlike Minecraft, whose
        // entity manager refuses an entity whose UUID is already present.
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    /** Called by Entity.remove: drops the entity from this level and posts EntityLeaveLevelEvent. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.m_20148_()) != null) {
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    /** Host-only: every entity of this level, in the order they joined. */
    public Collection<Entity> allEntities() {
        return entities.values();
    }

    /** getEntities(except, box, predicate) */
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && predicate.test(e)) out.add(e);
        }
        return out;
    }

    /** getEntitiesOfClass(class, box, predicate) */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box)) {
                T t = type.cast(e);
                if (predicate.test(t)) out.add(t);
            }
        }
        return out;
    }

    /** getEntitiesOfClass(class, box): all but spectators */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> !e.m_5833_());
    }

    /** getPlayerByUUID */
    @Nullable
    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) {
            if (p.m_20148_().equals(id)) return p;
        }
        return null;
    }

    // ---- blocks ----

    /** getBlockState(pos): a placed block, else stone below the ground and air above */
    public BlockState m_8055_(BlockPos pos) {
        BlockState placed = blocks.get(pos);
        if (placed != null) return placed;
        return (pos.m_123342_() < groundLevel ? Blocks.STONE : Blocks.AIR).m_49966_();
    }

    /** setBlock(pos, state, flags) */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!m_46749_(pos)) return false;
        // The flags are ignored here, unlike Minecraft, where they choose neighbour updates and
        // client syncing, so nothing is notified of the change.
        blocks.put(pos.m_7949_(), state);
        return true;
    }

    /** setBlockAndUpdate(pos, state) */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    /** isLoaded(pos): the whole flat world is loaded within the build height */
    public boolean m_46749_(BlockPos pos) {
        // Only the height is checked here. Minecraft also requires x and z to lie within the
        // world's horizontal bounds and the chunk to be loaded.
        return pos.m_123342_() >= MIN_BUILD_HEIGHT && pos.m_123342_() < MAX_BUILD_HEIGHT;
    }

    /** clip(context): traces the segment against the solid ground; a miss when it stays above it. */
    public BlockHitResult m_45547_(ClipContext context) {
        // Only the flat ground plane is tested here, unlike Minecraft, which walks the segment
        // block by block against each block's shape, so placed blocks never stop this trace.
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        double ground = groundLevel;
        if (from.f_82480_ < ground) {
            return new BlockHitResult(from, Direction.UP, blockAt(from.f_82479_, from.f_82480_, from.f_82481_), true);
        }
        if (to.f_82480_ >= ground) {
            return BlockHitResult.m_82426_(to, Direction.UP, blockAt(to.f_82479_, to.f_82480_, to.f_82481_));
        }
        double t = (from.f_82480_ - ground) / (from.f_82480_ - to.f_82480_);
        Vec3 hit = from.m_165921_(to, t);
        return new BlockHitResult(hit, Direction.UP, new BlockPos(Mth.m_14107_(hit.f_82479_), groundLevel - 1, Mth.m_14107_(hit.f_82481_)), false);
    }

    private static BlockPos blockAt(double x, double y, double z) {
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }

    // ---- sounds ----

    /** playSound(except, x, y, z, sound, source, volume, pitch) */
    public abstract void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound,
                                 SoundSource source, float volume, float pitch);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]";
    }
}
