/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.entity.Entity, only the members this mod, the stand-ins and the console host call. */
package net.minecraft.world.entity;

import java.util.Collections;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

public abstract class Entity {
    private static int nextId;

    private final EntityType<?> type;
    protected Level level;
    private final int id = ++nextId;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    /** tickCount */
    public int f_19797_;
    @Nullable private RemovalReason removalReason;
    @Nullable private CompoundTag persistentData;
    @Nullable private Component customName;
    private boolean shiftKeyDown;
    protected final RandomSource random = RandomSource.m_216327_();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** getId: the level-local numeric id */
    public int m_19879_() {
        return id;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** getStringUUID */
    public String m_20149_() {
        return uuid.toString();
    }

    /** level() */
    public Level m_9236_() {
        return level;
    }

    /** Host-only: moves the entity into another level (the level lists are updated by Level). */
    public void setLevel(Level level) {
        this.level = level;
    }

    /** getServer */
    @Nullable
    public MinecraftServer m_20194_() {
        return level == null ? null : level.m_7654_();
    }

    // ---- position ----

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    /** getEyeY */
    public double m_20188_() {
        return y + m_20192_();
    }

    /** getEyeHeight */
    public float m_20192_() {
        return m_20206_() * 0.85F;
    }

    /** position */
    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    /** blockPosition */
    public BlockPos m_20183_() {
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }

    /** chunkPosition */
    public ChunkPos m_146902_() {
        return new ChunkPos(m_20183_());
    }

    /** setPos(x, y, z) */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getBbWidth */
    public float m_20205_() {
        return type.m_20678_();
    }

    /** getBbHeight */
    public float m_20206_() {
        return type.m_20679_();
    }

    /** getBoundingBox: width × height box standing on the position */
    public AABB m_20191_() {
        double half = m_20205_() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half);
    }

    /** distanceToSqr(entity) */
    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distanceTo(entity) */
    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    // ---- life ----

    /** isAlive */
    public boolean m_6084_() {
        return !m_213877_();
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removalReason != null;
    }

    /** getRemovalReason */
    @Nullable
    public RemovalReason m_146911_() {
        return removalReason;
    }

    /** remove(reason): takes the entity out of its level (which posts the leave event). */
    public void m_142687_(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (level != null) level.removeEntity(this);
    }

    /** discard: removed for good, without death or loot */
    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    /** kill */
    public void m_6074_() {
        // Only the removal happens here; the game's kill also emits the entity-die game event.
        m_142687_(RemovalReason.KILLED);
    }

    /** Host-only: lets a re-added entity (a player changing dimension) live again. */
    public void clearRemovalReason() {
        removalReason = null;
    }

    /** hurt(source, amount): plain entities take no damage. */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /** thunderHit(level, bolt): lightning deals 5 damage */
    public void m_8038_(ServerLevel level, LightningBolt bolt) {
        // Only the 5 damage is dealt here; the game also sets the entity on fire for 8 seconds.
        m_6469_(m_269291_().m_269548_(), 5.0F);
    }

    /** damageSources */
    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    /** tick: one server tick of this entity. */
    public void m_8119_() {
        // Only the tick count advances here; the game's base tick also handles fire, fluids,
        // portals and more.
        ++f_19797_;
    }

    /** getRandom */
    public RandomSource m_217043_() {
        return random;
    }

    // ---- names, teams, tags, data ----

    /** getName: the custom name, else the type's name */
    public Component m_7755_() {
        return customName != null ? customName : type.m_20676_();
    }

    /** getDisplayName */
    public Component m_5446_() {
        // This returns the plain name; the game adds team formatting, a hover event and insertion
        // text.
        return m_7755_();
    }

    /** getScoreboardName: the UUID string for all but players */
    public String m_6302_() {
        return m_20149_();
    }

    /** getTeam */
    @Nullable
    public Team m_5647_() {
        return level == null ? null : level.m_6188_().m_83500_(m_6302_());
    }

    /** isAlliedTo(entity) */
    public boolean m_7307_(Entity other) {
        Team mine = m_5647_();
        return mine != null && mine.m_83536_(other.m_5647_());
    }

    /** Forge: data kept with the entity for mods. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** hasPermissions(level): only players (and the console) hold permissions. */
    public boolean m_20310_(int permissionLevel) {
        return false;
    }

    /** isShiftKeyDown */
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    /** setShiftKeyDown */
    public void m_20260_(boolean down) {
        this.shiftKeyDown = down;
    }

    /** isSpectator */
    public boolean m_5833_() {
        return false;
    }

    /** isPickable */
    public boolean m_6087_() {
        return false;
    }

    /** getAllSlots */
    public Iterable<ItemStack> m_6167_() {
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        // Formatting here uses the default locale and has no removed part; the game formats with
        // Locale.ROOT and appends the removal reason once the entity is removed.
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", l='"
                + (level == null ? "~NULL~" : level.m_46472_().m_135782_()) + "', x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }

    public enum RemovalReason {
        KILLED(true),
        DISCARDED(true),
        UNLOADED_WITH_PLAYER(false),
        CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        /** shouldDestroy */
        public boolean m_146965_() {
            return destroy;
        }
    }
}
