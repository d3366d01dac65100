/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.server.MinecraftServer, the host object of the stand-in world: levels, players, game time, saved data. Only the members this mod, the stand-ins and the console host call. */
package net.minecraft.server;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

public class MinecraftServer {
    /** Ticks between autosaves of the saved data (Minecraft's 5 minutes). */
    private static final int AUTOSAVE_INTERVAL = 6000;

    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Scoreboard scoreboard = new Scoreboard();
    private Thread serverThread = Thread.currentThread();
    private boolean pvp = true;
    private int tickCount;

    /**
     * Host-only: a server over the world folder {@code worldFolder}, with the overworld (saved data
     * in {@code data/}) and the nether (in {@code DIM-1/data/}), as a vanilla world lays them out.
     * The thread that constructs it is the server thread.
     */
    public MinecraftServer(Path worldFolder) {
        // Only the overworld and the nether are created; a vanilla world also has the End, with
        // its saved data under DIM1/data.
        this.worldFolder = worldFolder.toAbsolutePath().normalize();
        File root = this.worldFolder.toFile();
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, new File(root, "data")));
        levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_, new File(root, "DIM-1/data")));
        // The world's game time lives in level.dat (Data.Time), as in Minecraft: saved data stamped with game times stays valid.
        File levelDat = new File(root, "level.dat");
        if (levelDat.isFile()) {
            try {
                long time = net.minecraft.nbt.NbtIo.m_128937_(levelDat).m_128469_("Data").m_128454_("Time");
                for (ServerLevel level : levels.values()) level.setGameTime(time);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    }

    // ---- levels ----

    /** getLevel(dimension) */
    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    /** getWorldPath(resource) */
    public Path m_129843_(LevelResource resource) {
        return worldFolder.resolve(resource.m_78187_()).normalize();
    }

    // ---- players ----

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getProfileCache */
    public GameProfileCache m_129927_() {
        return profileCache;
    }

    /** getScoreboard */
    public Scoreboard m_129896_() {
        return scoreboard;
    }

    /** isPvpAllowed */
    public boolean m_129799_() {
        return pvp;
    }

    /** setPvpAllowed */
    public void m_129997_(boolean allowed) {
        this.pvp = allowed;
    }

    /** getOperatorUserPermissionLevel */
    public int m_7022_() {
        // Fixed at 4; a dedicated Minecraft server reads this from op-permission-level in
        // server.properties.
        return 4;
    }

    /** getProfilePermissions(profile): the operator level, 0 for a plain player */
    public int m_129944_(GameProfile profile) {
        return playerList.opLevel(profile);
    }

    /**
     * Host-only: a player named {@code name} (offline-mode UUID, as a server without
     * authentication gives) logs in to the overworld at its ground; {@code opLevel} 0 for a
     * plain player.
     */
    public ServerPlayer addPlayer(String name, int opLevel) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, name);
        ServerLevel overworld = m_129783_();
        ServerPlayer player = new ServerPlayer(this, overworld, profile);
        player.m_6034_(0.5, overworld.groundLevel(), 0.5);
        playerList.setOpLevel(profile, opLevel);
        playerList.placeNewPlayer(player);
        return player;
    }

    // ---- ticking ----

    /** isSameThread: whether the caller runs on the server thread */
    public boolean m_18695_() {
        return Thread.currentThread() == serverThread;
    }

    /** Tasks handed to the server thread from elsewhere; run at the start of the next tick. */
    private final java.util.Queue<Runnable> pendingTasks = new java.util.concurrent.ConcurrentLinkedQueue<>();

    /** execute (BlockableEventLoop): runs {@code task} on the server thread, before the next tick. */
    public void execute(Runnable task) {
        // Always queued here; Minecraft runs the task at once when it is called on the server
        // thread while no queued task is running.
        pendingTasks.add(task);
    }

    /**
     * Host-only: one server tick. ServerTickEvent START; for each level LevelTickEvent START,
     * the level's tick (game time +1, every entity ticks: effects count down, mobs run their
     * goals), LevelTickEvent END; ServerTickEvent END. Saved data is written every 6000 ticks.
     */
    public void tickServer() {
        for (Runnable task; (task = pendingTasks.poll()) != null; ) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
        ++tickCount;
        for (ServerLevel level : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level, () -> true));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level, () -> true));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
        // Minecraft autosaves before posting ServerTickEvent END, and also saves chunks and player
        // data. Here the save runs after the END event and writes only saved data and the game
        // time.
        if (tickCount % AUTOSAVE_INTERVAL == 0) saveAll();
    }

    /** Host-only: writes the dirty saved data of every level. */
    public void saveAll() {
        for (ServerLevel level : levels.values()) level.m_8895_().m_78151_();
        net.minecraft.nbt.CompoundTag data = new net.minecraft.nbt.CompoundTag();
        // Minecraft's level.dat holds the whole world data under Data; only Time is written here.
        data.m_128356_("Time", m_129783_().m_46467_());
        net.minecraft.nbt.CompoundTag root = new net.minecraft.nbt.CompoundTag();
        root.m_128365_("Data", data);
        try {
            worldFolder.toFile().mkdirs();
            net.minecraft.nbt.NbtIo.m_128944_(root, worldFolder.resolve("level.dat").toFile());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Host-only: every player leaves, then the saved data is written (the host posts the stopping events around it). */
    public void stop() {
        for (ServerPlayer p : new java.util.ArrayList<>(playerList.m_11314_())) playerList.m_11286_(p);
        saveAll();
    }

    /** Host-only: the levels by dimension. */
    public Collection<ServerLevel> levels() {
        return levels.values();
    }
}
