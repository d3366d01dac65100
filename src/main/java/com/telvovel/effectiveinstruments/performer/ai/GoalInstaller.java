package com.telvovel.effectiveinstruments.performer.ai;

import com.telvovel.effectiveinstruments.config.EIServerConfig;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.WrappedGoal;

/**
 * Idempotent, self-healing {@link PlayInstrumentGoal} attachment, keyed by entity UUID.
 * The {@link #sweep} re-attaches the goal if it is missing and drops entries for entities
 * that are dead or no longer mobs.
 */
public final class GoalInstaller {

    private record Host(int priority, Supplier<? extends PlayInstrumentGoal> factory) {}

    /** Registered hosts by entity UUID. */
    private static final Map<UUID, Host> HOSTS = new ConcurrentHashMap<>();

    /**
     * Ensure {@code mob} has a play-instrument goal: add it if absent, do nothing if present.
     * Registers the mob in the side table first so a later sweep can re-attach if it's ever
     * stripped. Returns {@code true} when a new goal was added this call.
     */
    public static boolean ensure(Mob mob, int priority, Supplier<? extends PlayInstrumentGoal> factory) {
        // The mob is registered before the presence check, so a repeat call replaces the stored
        // priority and factory even when no goal is added.
        HOSTS.put(mob.m_20148_(), new Host(priority, factory));
        if (hasGoal(mob)) {
            return false;
        }
        mob.f_21345_.m_25352_(priority, factory.get());
        return true;
    }

    /** True if {@code mob} already has a {@link PlayInstrumentGoal}. */
    public static boolean hasGoal(Mob mob) {
        for (WrappedGoal g : mob.f_21345_.m_148105_()) {
            if (g.m_26015_() instanceof PlayInstrumentGoal) {
                return true;
            }
        }
        return false;
    }

    /** Number of {@link PlayInstrumentGoal}s {@code mob} has. */
    public static int goalCount(Mob mob) {
        // Counting rather than stopping at the first match shows duplicates: ensure and sweep add
        // only when none is present, so a count above one means the goal was added another way.
        int n = 0;
        for (WrappedGoal g : mob.f_21345_.m_148105_()) {
            if (g.m_26015_() instanceof PlayInstrumentGoal) {
                n++;
            }
        }
        return n;
    }

    /**
     * Re-attach missing goals and drop UUIDs of entities that are dead or not mobs. Runs only
     * on game ticks that are a multiple of 10 scan intervals, and only when hosts are registered.
     */
    public static void sweep(ServerLevel level) {
        // With the default scan interval of 20 ticks, a sweep runs every 200 game ticks.
        int interval = 10 * EIServerConfig.safe(EIServerConfig.NPCS_PERFORMER_SCAN_INTERVAL_TICKS, 20);
        if (level.m_46467_() % interval != 0L || HOSTS.isEmpty()) {
            return;
        }
        // Removing through the iterator is supported by ConcurrentHashMap and leaves iteration
        // over the remaining entries intact.
        Iterator<Map.Entry<UUID, Host>> it = HOSTS.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            Entity entity = level.m_8791_(e.getKey());
            if (entity == null) {
                continue;  // not loaded in this level — keep the registration
            }
            if (entity instanceof Mob mob && mob.m_6084_()) {
                if (!hasGoal(mob)) {
                    // This uses the priority and factory from the latest ensure call for this
                    // UUID.
                    mob.f_21345_.m_25352_(e.getValue().priority(), e.getValue().factory().get());
                }
                continue;
            }
            it.remove();  // dead or not a mob — drop the registration
        }
    }

    /**
     * Without this, the registration of a living mob persists and every sweep restores its goal.
     */
    public static void forget(UUID id) {
        HOSTS.remove(id);
    }

    /** Drop all registrations. */
    public static void clear() {
        HOSTS.clear();
    }

    private GoalInstaller() {}
}
