/*
 * Tracks each entity's mobile performance by UUID and drives it from the per-level tick.
 * onServerTick evaluates every player and every registered NPC. evaluate decides whether an
 * instrument is playing, resolves the MOBILE aura and pulses it at most once per interval. Note
 * hooks only stamp lastNoteTick, which the tick reads later. end and release free ledger effects,
 * and drop removes a state. The selection methods store choices in AuraSelections and answer with
 * a SyncAuraSelectionS2CPacket built from the resolved outcome.
 */
package com.telvovel.effectiveinstruments.compat.immersivemelodies;

import com.telvovel.effectiveinstruments.aura.AuraApplicator;
import com.telvovel.effectiveinstruments.aura.AuraManager;
import com.telvovel.effectiveinstruments.aura.AuraPreset;
import com.telvovel.effectiveinstruments.aura.AuraRegistry;
import com.telvovel.effectiveinstruments.aura.AuraSelections;
import com.telvovel.effectiveinstruments.aura.BuffTier;
import com.telvovel.effectiveinstruments.aura.EffectLedger;
import com.telvovel.effectiveinstruments.aura.MobileInstrumentAuraMapping;
import com.telvovel.effectiveinstruments.aura.SelectionMode;
import com.telvovel.effectiveinstruments.aura.SelectionRules;
import com.telvovel.effectiveinstruments.config.EIServerConfig;
import com.telvovel.effectiveinstruments.durability.InstrumentDurability;
import com.telvovel.effectiveinstruments.network.EIPacketHandler;
import com.telvovel.effectiveinstruments.network.packet.SyncAuraSelectionS2CPacket;
import com.telvovel.effectiveinstruments.performer.IAuraPerformer;
import com.telvovel.effectiveinstruments.performer.MobileInstrumentLookup;
import com.telvovel.effectiveinstruments.performer.PerformerRegistry;
import com.telvovel.effectiveinstruments.performer.PerformerTier;
import com.telvovel.effectiveinstruments.spell.PerformanceSpellScheduler;
import com.telvovel.effectiveinstruments.util.GameClock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The mobile tier: Immersive Melodies' playing state, kept apart from the stationary
 * {@link AuraManager}.
 *
 * <p>A performer plays its mobile instrument while it autoplays a song (the item's {@code playing}
 * flag), while a player's verified free-play notes keep arriving, or, for an NPC, while its instrument
 * goal keeps {@linkplain #registerActiveMobileNpc registering} notes. Notes stay live for two pulse
 * intervals. While playing, the MOBILE selection for the instrument pulses every
 * {@code MOBILE_PULSE_INTERVAL_TICKS}: potion auras through {@link AuraApplicator}, spell auras as
 * activity for {@link PerformanceSpellScheduler}; each pulse wears the instrument. A live stationary
 * performance of the same performer suppresses it when {@code SUPPRESS_MOBILE_WHEN_STATIONARY_ACTIVE}
 * is on. Server thread only.
 */
public final class ImmersiveMelodiesAuraHandler {

    /** What the status card and duets read of one performer's mobile performance. */
    public record Status(boolean screenOpen, @Nullable String auraId, @Nullable ResourceLocation instrumentId,
                         boolean suppressed, int targets, long lastActiveTick) {}

    /**
     * Mutable per-performer state, made by the note hooks or the first playing evaluate, and
     * removed only by drop or clear.
     */
    private static final class State {
        /** Last verified free-play note (players) or goal note (NPCs); NEVER when none. */
        long lastNoteTick = GameClock.NEVER;
        /**
         * Tick of the last pulse; NEVER lets the next due check pulse at once, which end and
         * suppression rely on.
         */
        long lastPulseTick = GameClock.NEVER;
        /** Last tick an aura pulsed; NEVER when none. */
        long lastActiveTick = GameClock.NEVER;
        @Nullable ResourceLocation instrumentId;
        /** The live aura (while suppressed: the aura that would play). */
        @Nullable String auraId;
        /**
         * True only for players who are noting or autoplaying; NPCs never set it.
         */
        boolean screenOpen;
        boolean suppressed;
        /**
         * Entities reached by the last potion pulse; 0 for spell auras, while suppressed, and
         * after end.
         */
        int targets;
    }

    /**
     * Keyed by entity UUID and shared by players and NPCs.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    /** NPCs whose instrument goal plays a mobile instrument. */
    private static final Set<UUID> ACTIVE_NPCS = new LinkedHashSet<>();

    // ---- ticking --------------------------------------------------------------------------

    /** Evaluates the players and the active mobile NPCs of this level (called once per level tick). */
    public static void onServerTick(ServerLevel level) {
        // This level's game time; every GameClock comparison below uses it, and notes are stamped
        // with the same level's time.
        long now = level.m_46467_();
        for (ServerPlayer player : level.m_6907_()) {
            evaluate(level, player, true, now);
        }
        // Iterates a copy because unregistering removes from ACTIVE_NPCS inside the loop;
        // iterating the set itself would fail.
        for (UUID id : List.copyOf(ACTIVE_NPCS)) {
            Entity e = level.m_8791_(id);
            // An NPC in another level is evaluated by that level's tick.
            if (!(e instanceof LivingEntity npc)) continue;
            State st = STATES.get(id);
            // Example with a 20-tick interval: liveWindow is 41, so an NPC whose goal last noted
            // 60 ticks ago leaves the set and its state is dropped.
            if (!npc.m_6084_() || st == null || !GameClock.within(now, st.lastNoteTick, liveWindow())) {
                // Dead, or its goal stopped playing: it leaves the active set.
                unregisterActiveMobileNpc(id);
                continue;
            }
            evaluate(level, npc, false, now);
        }
    }

    /**
     * Order matters. The playing stack is found first, and a stopped or dead performer ends. Then
     * the state is created, the gates may end it, the aura is resolved and may be suppressed, and
     * a vanished aura is released. Only after that does the pulse interval decide whether anything
     * is applied and worn.
     */
    private static void evaluate(ServerLevel level, LivingEntity entity, boolean isPlayer, long now) {
        UUID id = entity.m_20148_();
        State st = STATES.get(id);
        // Note-driven play needs a note within liveWindow; autoplay needs none.
        boolean noting = st != null && GameClock.within(now, st.lastNoteTick, liveWindow());
        // Autoplay takes precedence: its stack is used even while notes also arrive.
        ImmersiveMelodiesCompat.HeldInstrument autoplay = ImmersiveMelodiesCompat.findActivePlayingStack(entity);
        // Neither autoplaying nor noting: nothing plays.
        ItemStack stack = autoplay != null ? autoplay.stack()
                : noting ? MobileInstrumentLookup.find(entity) : ItemStack.f_41583_;
        // An empty stack gives no instrument, which is handled like not playing.
        ResourceLocation instrument = stack.m_41619_() ? null : ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // A dead performer, player or not, performs nothing.
        if (instrument == null || !entity.m_6084_()) {
            if (st != null) {
                // The state entry stays, so clearing screenOpen lets status show the performer as
                // no longer playing.
                st.screenOpen = false;
                end(level.m_7654_(), id, st, now);
            }
            return;
        }
        if (st == null) {
            st = new State();
            STATES.put(id, st);
        }
        // Recorded before the gates, so status reports the instrument even while the aura is ended
        // or suppressed.
        st.instrumentId = instrument;
        // Free-play notes (from Immersive Melodies' free-playing screen) and an autoplaying song
        // are both the player's own performance.
        st.screenOpen = isPlayer && (noting || autoplay != null);

        MinecraftServer server = level.m_7654_();
        Optional<IAuraPerformer> perf = PerformerRegistry.wrap(entity, PerformerTier.MOBILE);
        // Each gate ends the performance, releasing its aura and resetting the cadence: auras
        // disabled, a broken instrument, an entity that is not a mobile performer, or an NPC that
        // cannot perform now. Players skip the canPerformNow check.
        if (!EIServerConfig.aurasEnabledSafe() || InstrumentDurability.isBroken(stack) || perf.isEmpty()
                || (!isPlayer && !perf.get().canPerformNow(level))) {
            end(server, id, st, now);
            return;
        }
        // The choice only tells practice mode (OFF) apart below; the aura itself comes from the
        // mapping's resolution.
        AuraSelections.Choice choice = AuraSelections.get(server).get(id, BuffTier.MOBILE, instrument);
        AuraPreset aura = MobileInstrumentAuraMapping.resolveFor(server, id, instrument);
        // On a server with offensive auras off, an offensive aura counts as none, so the step
        // below releases it like an unmapped one.
        if (aura != null && aura.isOffensive() && !EIServerConfig.safe(EIServerConfig.OFFENSIVE_AURAS_ENABLED, true)) {
            aura = null;
        }
        if (aura != null && EIServerConfig.safe(EIServerConfig.SUPPRESS_MOBILE_WHEN_STATIONARY_ACTIVE, true)
                && AuraManager.isActive(id, now)) {
            // The stationary performance wins; the mobile effects simply run out.
            st.suppressed = true;
            // auraId stays set while suppressed so status can show it, and end skips releasing a
            // suppressed aura.
            st.auraId = aura.id();
            st.targets = 0;
            // Resetting the pulse time makes the mobile aura pulse at once when the stationary
            // performance stops.
            st.lastPulseTick = GameClock.NEVER;
            return;
        }
        st.suppressed = false;
        if (aura == null && st.auraId != null) {
            // Selection turned off or no longer mapped: the live aura ends, the cadence stays.
            release(server, id, st.auraId, now);
            st.auraId = null;
            st.targets = 0;
        }
        // Pulses are at least pulseInterval ticks apart; ticks in between only keep the
        // suppression and release checks above current.
        if (!GameClock.elapsed(now, st.lastPulseTick, pulseInterval())) return;
        st.lastPulseTick = now;
        if (aura == null) {
            // Practice (OFF) still wears the instrument when the server says so.
            if (choice.mode() == SelectionMode.OFF
                    && EIServerConfig.safe(EIServerConfig.PRACTICE_MODE_WEARS_INSTRUMENT, true)) {
                // Practice wear always uses the non-offensive cost.
                InstrumentDurability.wear(stack, pulseCost(false), entity);
            }
            return;
        }
        // Switching to a different aura releases the old one's effects before the new one applies.
        if (st.auraId != null && !st.auraId.equals(aura.id())) {
            release(server, id, st.auraId, now);
        }
        // Spell auras only report activity, and the scheduler does the casting; targets stays 0
        // because nothing was applied here.
        if (aura.isSpell()) {
            PerformanceSpellScheduler.onActivity(perf.get(), PerformerTier.MOBILE, aura);
            st.targets = 0;
        } else {
            st.targets = AuraApplicator.apply(perf.get(), aura);
        }
        // Every aura pulse wears the instrument, offensive ones at the multiplied cost.
        InstrumentDurability.wear(stack, pulseCost(aura.isOffensive()), entity);
        st.auraId = aura.id();
        // lastActiveTick moves only on a real aura pulse, never on practice wear or while
        // suppressed.
        st.lastActiveTick = now;
    }

    /** Ends a live aura: its effects are released, the next start pulses at once. */
    private static void end(@Nullable MinecraftServer server, UUID id, State st, long now) {
        // A suppressed aura is not released; its effects run out while the stationary performance
        // goes on.
        if (st.auraId != null && !st.suppressed) {
            release(server, id, st.auraId, now);
        }
        st.auraId = null;
        st.suppressed = false;
        st.targets = 0;
        st.lastPulseTick = GameClock.NEVER;
    }

    /**
     * Releases this performer's contributions of the given mobile aura's effects. The ledger is keyed
     * by performer, so while a stationary performance of the same performer is live they are left to run
     * out instead.
     */
    private static void release(@Nullable MinecraftServer server, UUID id, String auraId, long now) {
        // Nothing is released without a server, which the callers pass along as it is.
        if (server == null || AuraManager.isActive(id, now)) return;
        AuraPreset preset = AuraRegistry.getById(auraId).orElse(null);
        if (preset == null || preset.effects().isEmpty()) return;
        // A set drops an effect that the preset lists twice.
        Set<MobEffect> effects = new HashSet<>();
        for (AuraPreset.EffectEntry e : preset.effects()) effects.add(e.effect());
        EffectLedger.release(server, id, effects);
    }

    /** Wear of one pulse: the cost per mobile pulse, times the offensive multiplier for an offensive aura. */
    private static int pulseCost(boolean offensive) {
        // Example with the fallback values: 1 per pulse, or 1 × 2 = 2 for an offensive aura.
        int cost = EIServerConfig.safe(EIServerConfig.DURABILITY_COST_PER_MOBILE_PULSE, 1);
        return offensive ? cost * EIServerConfig.safe(EIServerConfig.OFFENSIVE_DURABILITY_COST_MULT, 2) : cost;
    }

    private static int pulseInterval() {
        // Clamped so a configured 0 or negative value never gives a zero interval.
        return Math.max(1, EIServerConfig.safe(EIServerConfig.MOBILE_PULSE_INTERVAL_TICKS, 20));
    }

    /** Notes stay live for two pulse intervals (at least 40 ticks), the scheduler's mobile window. */
    private static long liveWindow() {
        // Example: interval 20 gives max(40, 41) = 41 ticks; interval 10 gives max(40, 21) = 40.
        return Math.max(40L, 2L * pulseInterval() + 1L);
    }

    // ---- notes and NPCs -------------------------------------------------------------------

    /** A free-play note the NoteBroadcastRequest hook verified; server thread. */
    public static void onVerifiedFreePlayNote(ServerPlayer player) {
        // Only stamps the note time; the next tick of the player's level turns it into play.
        STATES.computeIfAbsent(player.m_20148_(), k -> new State()).lastNoteTick = player.m_9236_().m_46467_();
    }

    /** Game time of the player's last verified free-play note, negative when none. */
    public static long lastVerifiedFreePlayTick(UUID player) {
        State st = STATES.get(player);
        // Returns -1 only when no state exists; a state made by play without any note returns
        // GameClock.NEVER.
        return st == null ? -1L : st.lastNoteTick;
    }

    /**
     * Called by an NPC's instrument goal for every note it plays on a mobile instrument: the NPC is
     * (again) an active mobile performer as of now.
     */
    public static void registerActiveMobileNpc(LivingEntity npc) {
        // Re-adding a present UUID keeps its place in the linked set; only the note time moves.
        ACTIVE_NPCS.add(npc.m_20148_());
        STATES.computeIfAbsent(npc.m_20148_(), k -> new State()).lastNoteTick = npc.m_9236_().m_46467_();
    }

    public static void unregisterActiveMobileNpc(UUID id) {
        ACTIVE_NPCS.remove(id);
        // Also removes the state and releases its live aura, so a later registration starts
        // afresh.
        drop(id);
    }

    public static boolean isMobileNpcActive(UUID id) {
        return ACTIVE_NPCS.contains(id);
    }

    /** A snapshot of the active mobile NPCs, across all levels. */
    public static List<UUID> activeMobileNpcIds() {
        // A copy, so callers can iterate while NPCs are unregistered.
        return List.copyOf(ACTIVE_NPCS);
    }

    @Nullable
    public static Status status(UUID id) {
        // Null when there is no state; otherwise a record of the current values that later ticks
        // don't change.
        State st = STATES.get(id);
        if (st == null) return null;
        return new Status(st.screenOpen, st.auraId, st.instrumentId, st.suppressed, st.targets, st.lastActiveTick);
    }

    // ---- clearing -------------------------------------------------------------------------

    public static void onPlayerLogout(UUID player) {
        drop(player);
    }

    /** Immediate clear at death or dimension change. */
    public static void onExplicitClear(ServerPlayer player) {
        drop(player.m_20148_());
    }

    private static void drop(UUID id) {
        // The entry is removed first, then ended with the game time of the server's level so its
        // effects are released; without a running server only the entry goes.
        State st = STATES.remove(id);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (st != null && server != null) end(server, id, st, server.m_129783_().m_46467_());
    }

    /** Forgets everything (server stop). */
    public static void clear() {
        // Nothing is released here; effects are left as they stand when the server stops.
        STATES.clear();
        ACTIVE_NPCS.clear();
    }

    // ---- selection ------------------------------------------------------------------------

    /**
     * Stores the player's MOBILE choice for the instrument at once (an EXPLICIT aura the mobile map does
     * not allow is refused) and answers with the selection now in force.
     */
    public static void selectMobile(ServerPlayer player, ResourceLocation instrumentId, AuraSelections.Choice choice) {
        // An EXPLICIT choice is refused when it names no aura or SelectionRules rejects it against
        // the instrument's mobile map; every other mode is stored without checks.
        AuraSelections selections = AuraSelections.get(player.m_20194_());
        boolean rejected = false;
        if (choice.mode() == SelectionMode.EXPLICIT) {
            Map<String, SelectionRules.PresetView> views = AuraRegistry.presetViews();
            rejected = choice.auraId() == null || !SelectionRules.accepts(BuffTier.MOBILE, choice.auraId(),
                    MobileInstrumentAuraMapping.table().view(instrumentId), views, views.values());
        }
        if (!rejected) {
            selections.set(player.m_20148_(), BuffTier.MOBILE, instrumentId, choice);
        }
        // Sent even on refusal, so the client strip returns to the stored selection.
        send(player, instrumentId, rejected);
    }

    /** Re-sends the current MOBILE selection after a refused (stale) choice; the instrument may be null. */
    public static void resendSelection(ServerPlayer player, @Nullable ResourceLocation instrumentId) {
        // Always flagged as rejected, which makes the client mark its strip as refused.
        send(player, instrumentId, true);
    }

    /**
     * Login: the player's stored MOBILE choices, one selection per instrument. Immersive Melodies
     * screens open on the client alone, so no open sends them later.
     */
    public static void sendStoredSelections(ServerPlayer player) {
        // One packet per instrument with a stored MOBILE choice; none when the player has stored
        // nothing.
        for (ResourceLocation instrument : AuraSelections.get(player.m_20194_())
                .instruments(player.m_20148_(), BuffTier.MOBILE)) {
            send(player, instrument, false);
        }
    }

    private static void send(ServerPlayer player, @Nullable ResourceLocation instrumentId, boolean rejected) {
        // Reads the stored choice back rather than the requested one, so a refused request reports
        // what is actually in force. The resolved outcome supplies the aura id and reason, and the
        // registry revision goes along.
        AuraSelections.Choice current = AuraSelections.get(player.m_20194_())
                .get(player.m_20148_(), BuffTier.MOBILE, instrumentId);
        SelectionRules.Outcome outcome = AuraRegistry.resolveChoice(BuffTier.MOBILE, instrumentId, current);
        EIPacketHandler.sendToPlayer(new SyncAuraSelectionS2CPacket(BuffTier.MOBILE, instrumentId, current.mode(),
                outcome.auraId(), outcome.reason(), rejected, AuraRegistry.revision()), player);
    }

    private ImmersiveMelodiesAuraHandler() {
    }
}
