/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.server.level.ServerLevel, only the members this mod, the stand-ins and the console host call. */
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();

    /** Host-only: a level of {@code server} whose saved data lives in {@code dataFolder}. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File dataFolder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public Scoreboard m_6188_() {
        return server.m_129896_();
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return players;
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** getEntity(uuid) */
    @Nullable
    public Entity m_8791_(UUID id) {
        return entities.get(id);
    }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() {
        return new ArrayList<>(entities.values());
    }

    /** Host-only: sets the game time (and day time) of this level. */
    public void setGameTime(long time) {
        this.gameTime = time;
        // Minecraft keeps day time apart (DayTime in level.dat); here it is set to the game time.
        this.dayTime = time;
    }

    /** Adds a player (login or dimension change): joins like any entity and is listed among the players. */
    public void addPlayer(ServerPlayer player) {
        player.clearRemovalReason();
        if (m_7967_(player) && !players.contains(player)) players.add(player);
    }

    @Override
    public void removeEntity(Entity entity) {
        if (entity instanceof ServerPlayer p) players.remove(p);
        super.removeEntity(entity);
    }

    /** tick: advances the game time and ticks every entity still in the level. */
    public void tick() {
        ++gameTime;
        ++dayTime;
        for (Entity e : new ArrayList<>(entities.values())) {
            if (!e.m_213877_() && e.m_9236_() == this) e.m_8119_();
        }
    }

    /** sendParticles(player, options, force, x, y, z, count, dx, dy, dz, speed): to that player when within 32 blocks (512 when forced). */
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T options, boolean force, double x, double y,
                                                       double z, int count, double dx, double dy, double dz, double speed) {
        if (player.m_9236_() != this) return false;
        double range = force ? 512.0 : 32.0;
        // Distance is measured from the player's exact position; Minecraft measures from the
        // centre of the block the player stands in.
        if (player.m_20275_(x, y, z) >= range * range) return false;
        player.f_8906_.m_9829_(new ClientboundLevelParticlesPacket(options, force, x, y, z, (float) dx, (float) dy,
                (float) dz, (float) speed, count));
        return true;
    }

    /** playSound: sent to every player within hearing range (16 blocks × volume) but {@code except}. */
    @Override
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        // Minecraft takes the range from the sound event, which may set a fixed one, and sends
        // registered sounds by id. Here every sound uses 16 × volume and goes out inline as a
        // direct holder.
        double range = volume > 1.0F ? 16.0 * volume : 16.0;
        long seed = random.m_188505_();
        for (ServerPlayer p : new ArrayList<>(players)) {
            if (p == except || p.m_20275_(x, y, z) >= range * range) continue;
            p.f_8906_.m_9829_(new ClientboundSoundPacket(Holder.m_205709_(sound), source, x, y, z, volume, pitch, seed));
        }
    }
}
