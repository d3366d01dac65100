/*
 * Runs stationary performances for players and NPCs on the server thread. Notes and instrument
 * opens call bind(), which keeps or replaces the performer's session, and note(), which records
 * the note, re-resolves the stored selection and wears the held instrument. Each level tick,
 * onServerTick drops idle states, then tick() checks that the performer is still present, alive,
 * allowed and holding an unbroken instrument. While the note window is active it projects the
 * aura: spells go to PerformanceSpellScheduler every tick, potion effects pulse through
 * AuraApplicator at the configured interval. When a performance goes quiet, closes or stops, end()
 * releases its ledger contributions.
 */
package com.telvovel.effectiveinstruments.aura;

import com.telvovel.effectiveinstruments.config.EIServerConfig;
import com.telvovel.effectiveinstruments.durability.InstrumentDurability;
import com.telvovel.effectiveinstruments.network.EIPacketHandler;
import com.telvovel.effectiveinstruments.network.packet.SyncAuraSelectionS2CPacket;
import com.telvovel.effectiveinstruments.performer.IAuraPerformer;
import com.telvovel.effectiveinstruments.performer.PerformerRegistry;
import com.telvovel.effectiveinstruments.performer.PerformerTier;
import com.telvovel.effectiveinstruments.spell.PerformanceSpellScheduler;
import com.telvovel.effectiveinstruments.spell.StopReason;
import com.telvovel.effectiveinstruments.util.GameClock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The stationary performance engine. One {@link PlayerAuraState} per performer UUID, players and
 * NPCs alike: the notes of its {@link ActivationWindow}, the {@link InstrumentSession} it plays, and
 * the selection that resolves to its aura. While the window is active the aura pulses: potion
 * effects through {@link AuraApplicator} and the {@link EffectLedger}, spells through
 * {@link PerformanceSpellScheduler#onActivity}. Server thread only.
 */
public final class AuraManager {

    /** Insertion-ordered, so performers are served in the order they started. */
    private static final Map<UUID, PlayerAuraState> STATES = new LinkedHashMap<>();

    /** How often expired ledger contributions are dropped, on the overworld's tick. */
    private static final long LEDGER_PRUNE_INTERVAL = 200L;

    /**
     * Static state only; not instantiable.
     */
    private AuraManager() {}

    /** One performer's stationary performance. The name is historical: NPCs have one too. */
    public static final class PlayerAuraState {
        /**
         * Same UUID as the STATES key, so teardown paths can address the ledger and the spell
         * scheduler without the entity.
         */
        private final UUID performerId;
        private final ActivationWindow window = new ActivationWindow();
        /**
         * Null until the first bind; every path that uses the session after a bind can rely on it
         * being set.
         */
        @Nullable private InstrumentSession session;
        /**
         * Set on open and on every player note, cleared only by onInstrumentClose. An open
         * instrument keeps the state from being swept; NPCs never set it.
         */
        private boolean instrumentOpen;
        private SelectionMode mode = SelectionMode.DEFAULT;
        /**
         * Can differ from selectedAura's id when the id no longer resolves to a preset; resolve()
         * compares this id, not the preset object.
         */
        @Nullable private String activeAuraId;
        @Nullable private AuraPreset selectedAura;
        /**
         * MIN_VALUE means "pulse at the next chance": resolve() and end() reset it, so a new or
         * restarted aura pulses at once.
         */
        private long lastPulseTick = Long.MIN_VALUE;
        /** True while the running aura holds effects in the ledger or feeds a spell session. */
        private boolean projecting;
        /** Effects this performance has put on targets since it last settled. */
        private final Set<MobEffect> granted = new HashSet<>();

        PlayerAuraState(UUID performerId) {
            this.performerId = performerId;
        }

        @Nullable public AuraPreset getSelectedAura() { return selectedAura; }

        @Nullable public InstrumentSession getSession() { return session; }

        /** The resolved aura id; it may outlive the preset across a catalog reload. */
        @Nullable public String getActiveAuraId() { return activeAuraId; }

        public SelectionMode getMode() { return mode; }

        /**
         * Counts only notes inside the threshold window, which is configured separately from the
         * note window.
         */
        public int notesInWindow(long gameTime) {
            return window.notesInWindow(gameTime, thresholdWindow());
        }

        public boolean isActive(long gameTime) {
            // Active combines the time since the last note (noteWindow) with a minimum note count
            // inside the threshold window.
            return window.isActive(gameTime, noteWindow(), thresholdWindow(), thresholdMin());
        }

        public boolean isInstrumentOpen() { return instrumentOpen; }

        /** Tick of the last note, {@link Long#MIN_VALUE} when none. */
        public long lastNoteTick() { return window.lastNote(); }

        /**
         * The instrument a player's spell session stays bound to: the held one. A placed
         * instrument is not carried, so it binds nothing.
         */
        @Nullable public ResourceLocation getCurrentInstrumentId() {
            // Also null before any session exists.
            return session == null || session.isPlaced() ? null : session.instrumentId();
        }
    }

    // ---- config -----------------------------------------------------------------------------

    /** Ticks after the last note during which a performance still counts as playing. */
    public static int noteWindow() {
        // 60 ticks is the fallback handed to EIServerConfig.safe.
        return EIServerConfig.safe(EIServerConfig.NOTE_WINDOW_TICKS, 60);
    }

    static int thresholdWindow() {
        return EIServerConfig.safe(EIServerConfig.NOTE_THRESHOLD_WINDOW_TICKS, 100);
    }

    /** The same minimum the status card shows. */
    static int thresholdMin() {
        return EIServerConfig.safe(EIServerConfig.NOTE_THRESHOLD_MIN, 1);
    }

    static int pulseInterval() {
        // Clamped to at least 1, so a configured 0 or a negative value pulses every tick.
        return Math.max(1, EIServerConfig.safe(EIServerConfig.STATIONARY_PULSE_INTERVAL_TICKS, 20));
    }

    // ---- queries ----------------------------------------------------------------------------

    @Nullable
    public static PlayerAuraState getState(UUID id) {
        // Null for a performer that has never played or has already been swept or stopped.
        return STATES.get(id);
    }

    public static boolean isActive(UUID id, long gameTime) {
        PlayerAuraState s = STATES.get(id);
        return s != null && s.isActive(gameTime);
    }

    /** Every tracked stationary performer, across all dimensions; a snapshot. */
    public static List<UUID> activePerformerIds() {
        // Includes idle states that have not yet been swept, so an id here is not proof that the
        // performer is active.
        return new ArrayList<>(STATES.keySet());
    }

    // ---- sessions and notes -----------------------------------------------------------------

    /**
     * A player opened a stationary instrument: held in {@code hand}, or placed at {@code pos}.
     * Reopening the same instrument keeps the performance; another instrument starts a new one.
     * The player is sent the selection that applies to it.
     */
    public static void onInstrumentOpen(ServerPlayer player, ResourceLocation instrumentId,
                                        @Nullable InteractionHand hand, @Nullable BlockPos pos) {
        // The session records the dimension of the player's level, which later limits ticking to
        // that level.
        PlayerAuraState s = bind(player, new InstrumentSession(instrumentId, hand, pos,
                player.m_9236_().m_46472_()));
        s.instrumentOpen = true;
        // Resolved before the reply, so the state's aura matches the selection the client is sent.
        resolve(player.m_20194_(), s);
        // The picker in the instrument screen starts from the server's selection.
        send(player, instrumentId,
                AuraSelections.get(player.m_20194_()).get(player.m_20148_(), BuffTier.STATIONARY, instrumentId), false);
    }

    /**
     * A player played one note on a stationary instrument: held in {@code hand}, or placed at
     * {@code pos} (null for a held one). A note from a placed instrument counts
     * only while the player stands within {@link InstrumentSession#PLACED_INSTRUMENT_RANGE} of it.
     */
    public static void onPlayerNote(ServerPlayer player, ResourceLocation instrumentId,
                                    @Nullable InteractionHand hand, @Nullable BlockPos pos) {
        if (pos != null) {
            double r = InstrumentSession.PLACED_INSTRUMENT_RANGE;
            // The squared distance to the block's centre is compared with the squared range.
            // Example: with a range of 5, a player 6 blocks away gives 36 > 25 and the note is
            // ignored.
            if (player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) > r * r) {
                return;
            }
        }
        PlayerAuraState s = bind(player, new InstrumentSession(instrumentId, hand, pos,
                player.m_9236_().m_46472_()));
        // A note is only played through an open screen.
        s.instrumentOpen = true;
        // Uses the level's game time as the note's tick.
        note(player.m_20194_(), s, player, player.m_9236_().m_46467_());
    }

    /**
     * An NPC performer played one note of its phrase on the stationary instrument it holds. Its
     * selection is read fresh on every note and pulse, so a stored bard choice applies at once.
     */
    public static void onNpcNote(IAuraPerformer perf) {
        LivingEntity npc = perf.entity();
        ItemStack stack = perf.instrumentStack();
        // An empty stack or an unregistered item gives no id, and the note is ignored.
        ResourceLocation id = stack.m_41619_() ? null
                : ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) return;
        // NPCs always play a held instrument: no block position, and the hand comes from the
        // performer.
        PlayerAuraState s = bind(npc, new InstrumentSession(id, perf.instrumentHand(), null,
                npc.m_9236_().m_46472_()));
        // instrumentOpen is never set for NPCs, so their state is swept once they fall silent and
        // stop projecting.
        note(npc.m_20194_(), s, npc, npc.m_9236_().m_46467_());
    }

    /**
     * The state for {@code performer} playing {@code session}. A duplicate or a refinement of the
     * current session keeps the performance; a different instrument ends the old one first.
     */
    private static PlayerAuraState bind(LivingEntity performer, InstrumentSession session) {
        UUID id = performer.m_20148_();
        // The first note or open from a performer creates its state.
        PlayerAuraState s = STATES.computeIfAbsent(id, PlayerAuraState::new);
        InstrumentSession current = s.session;
        // A refinement keeps the window and its notes; only the session object is swapped for the
        // more specific one.
        if (current == null || current.refinedBy(session)) {
            s.session = session;
        } else if (!current.sameAs(session)
                // A note without hand or block from the open instrument adds nothing new.
                && !(session.hand() == null && session.blockPos() == null
                     && session.instrumentId().equals(current.instrumentId())
                     && session.dimension().equals(current.dimension()))) {
            // end() only acts if the aura was projecting; the window is then reset so notes of the
            // old instrument do not count toward the new one.
            end(performer.m_20194_(), s, StopReason.REPLACED);
            s.window.reset();
            s.session = session;
        }
        return s;
    }

    /** Records one note: the window, a fresh selection, then the wear of the note. */
    private static void note(@Nullable MinecraftServer server, PlayerAuraState s, LivingEntity performer,
                             long now) {
        // A placed instrument has no hand, so the stack is empty: its notes still count, but
        // nothing is worn.
        ItemStack stack = s.session.hand() == null ? ItemStack.f_41583_ : performer.m_21120_(s.session.hand());
        // A broken instrument is silent: its notes do not count.
        if (!stack.m_41619_() && InstrumentDurability.isBroken(stack)) return;
        // The note is recorded first, then the selection is resolved; wear is handled last.
        s.window.record(now, thresholdWindow());
        resolve(server, s);
        // With auras turned off globally, notes still count but never wear the instrument.
        if (stack.m_41619_() || !EIServerConfig.aurasEnabledSafe()) return;
        int cost = EIServerConfig.safe(EIServerConfig.DURABILITY_COST_PER_NOTE, 1);
        if (s.mode == SelectionMode.OFF) {
            // Practice wears only when the server says so.
            if (!EIServerConfig.safe(EIServerConfig.PRACTICE_MODE_WEARS_INSTRUMENT, true)) return;
        } else if (s.selectedAura != null && s.selectedAura.isOffensive()) {
            // Offensive auras multiply the per-note cost. Example: cost 1 and the fallback
            // multiplier of 2 give 2 durability per note.
            cost *= EIServerConfig.safe(EIServerConfig.OFFENSIVE_DURABILITY_COST_MULT, 2);
        }
        InstrumentDurability.wear(stack, cost, performer);
    }

    /**
     * Resolves the performer's stored choice for its session instrument. When the aura changes,
     * the old aura's effects that the new one no longer grants are released, and a spell session
     * of the old aura is stopped.
     */
    private static void resolve(@Nullable MinecraftServer server, PlayerAuraState s) {
        if (s.session == null) return;
        ResourceLocation instrument = s.session.instrumentId();
        // With no server the stored choice cannot be read, so DEFAULT is resolved instead.
        AuraSelections.Choice choice = server == null ? AuraSelections.Choice.DEFAULT
                : AuraSelections.get(server).get(s.performerId, BuffTier.STATIONARY, instrument);
        SelectionRules.Outcome outcome = AuraRegistry.resolveChoice(BuffTier.STATIONARY, instrument, choice);
        String before = s.activeAuraId;
        AuraPreset old = s.selectedAura;
        // The mode is taken from the choice even when the aura id stays the same; switching to OFF
        // therefore takes effect here.
        s.mode = choice.mode();
        s.activeAuraId = outcome.auraId();
        s.selectedAura = outcome.auraId() == null ? null : AuraRegistry.getById(outcome.auraId()).orElse(null);
        // An unchanged aura id keeps both the granted set and the pulse timing.
        if (Objects.equals(before, s.activeAuraId)) return;
        if (old != null && old.isSpell()) {
            // Only a spell aura owns a scheduler session, so only a spell aura stops one.
            PerformanceSpellScheduler.stop(s.performerId, StopReason.AURA_CHANGED);
        }
        Set<MobEffect> keep = new HashSet<>();
        if (s.selectedAura != null && !s.selectedAura.isSpell()) {
            for (AuraPreset.EffectEntry e : s.selectedAura.effects()) keep.add(e.effect());
        }
        // Only effects the new aura does not grant are released. Example: granted {speed, haste}
        // followed by a new aura of {speed} releases haste and keeps speed.
        Set<MobEffect> freed = new HashSet<>(s.granted);
        freed.removeAll(keep);
        if (!freed.isEmpty() && server != null) {
            EffectLedger.release(server, s.performerId, freed);
        }
        // granted then holds only the kept effects; if the new aura is a spell or missing, that
        // set is empty.
        s.granted.retainAll(keep);
        // The new aura pulses at once.
        s.lastPulseTick = Long.MIN_VALUE;
    }

    /**
     * Ends the running aura without forgetting the performer: every ledger contribution is
     * released and settled, and the spell session is stopped with {@code reason}.
     */
    private static void end(@Nullable MinecraftServer server, PlayerAuraState s, StopReason reason) {
        // Ending a performance that is not projecting does nothing, so repeated calls from tick()
        // are cheap.
        if (!s.projecting) return;
        s.projecting = false;
        s.granted.clear();
        s.lastPulseTick = Long.MIN_VALUE;
        // A null set releases every effect this performer has in the ledger.
        EffectLedger.release(server, s.performerId, null);
        PerformanceSpellScheduler.stop(s.performerId, reason);
    }

    // ---- the tick ---------------------------------------------------------------------------

    /** Runs once per level per tick; serves only the performers whose session is in this level. */
    public static void onServerTick(ServerLevel level) {
        long now = level.m_46467_();
        MinecraftServer server = level.m_7654_();
        // Pruning runs only on the overworld's tick, so it happens once per interval however many
        // levels there are.
        if (level.m_46472_() == Level.f_46428_ && now % LEDGER_PRUNE_INTERVAL == 0L) {
            EffectLedger.pruneExpired(now);
        }
        if (STATES.isEmpty()) return;
        // A copy is iterated because tick() can remove states through stopPerformer.
        for (PlayerAuraState s : List.copyOf(STATES.values())) {
            // Skips a state that was removed, or replaced under the same UUID, earlier in this
            // pass.
            if (STATES.get(s.performerId) != s) continue;
            // A closed performance whose last note has rung out is forgotten, wherever it was.
            if (!s.instrumentOpen && !s.projecting
                    && !GameClock.within(now, s.window.lastNote(), noteWindow() + 1L)) {
                STATES.remove(s.performerId);
                continue;
            }
            // A session is only ticked by the level of its dimension.
            if (s.session == null || !s.session.dimension().equals(level.m_46472_())) continue;
            tick(server, level, s, now);
        }
    }

    private static void tick(MinecraftServer server, ServerLevel level, PlayerAuraState s, long now) {
        // Players are looked up through the player list; anyone else is searched in this level
        // only.
        ServerPlayer player = server.m_6846_().m_11259_(s.performerId);
        LivingEntity entity;
        if (player != null) {
            // A player elsewhere is served by that level's tick once the session moves with him.
            if (player.m_9236_() != level) return;
            entity = player;
        } else {
            // A non-player that is not found in its session's level, or is not living, is stopped
            // as REMOVED.
            Entity e = level.m_8791_(s.performerId);
            if (!(e instanceof LivingEntity le)) {
                stopPerformer(s.performerId, StopReason.REMOVED);
                return;
            }
            entity = le;
        }
        // A dead player is handled like closing the instrument and keeps the state; a dead NPC is
        // stopped and forgotten.
        if (!entity.m_6084_()) {
            if (entity instanceof Player p) onInstrumentClose(p);
            else stopPerformer(s.performerId, StopReason.DEATH);
            return;
        }
        // An entity that no longer wraps as a stationary performer is stopped.
        var wrapped = PerformerRegistry.wrap(entity, PerformerTier.STATIONARY);
        if (wrapped.isEmpty()) {
            stopPerformer(s.performerId, StopReason.REMOVED);
            return;
        }
        IAuraPerformer perf = wrapped.get();
        // Only NPCs face the can-perform veto; it removes them completely, unlike the config and
        // breakage checks below, which keep the state.
        if (!perf.isPlayer() && !perf.canPerformNow(level)) {
            stopPerformer(s.performerId, StopReason.VETO);
            return;
        }
        // Turning auras off ends projection but keeps the state, so the performance resumes once
        // auras are enabled again and notes continue.
        if (!EIServerConfig.aurasEnabledSafe()) {
            end(server, s, StopReason.DISABLED);
            return;
        }
        // Only a held instrument can be broken here; a placed one has no hand.
        if (s.session.hand() != null && InstrumentDurability.isBroken(entity.m_21120_(s.session.hand()))) {
            end(server, s, StopReason.BROKEN);
            return;
        }
        // Fresh every tick: a bard choice, a picker choice or a catalog reload applies at once.
        resolve(server, s);
        AuraPreset aura = s.selectedAura;
        // Projecting needs all three: an active window, a mode other than OFF, and a resolved
        // preset.
        if (s.isActive(now) && s.mode != SelectionMode.OFF && aura != null) {
            s.projecting = true;
            // Spell auras are forwarded on every tick; the scheduler decides when to cast.
            if (aura.isSpell()) {
                PerformanceSpellScheduler.onActivity(perf, PerformerTier.STATIONARY, aura);
            } else if (s.lastPulseTick == Long.MIN_VALUE || now < s.lastPulseTick
                    || now - s.lastPulseTick >= pulseInterval()) {
                // A pulse fires when none has happened yet, when the clock has gone backwards, or
                // after a full interval. Example: interval 20 and last pulse 100 give no pulse at
                // 119 and a pulse at 120.
                s.lastPulseTick = now;
                AuraApplicator.apply(perf, aura);
                // Every effect of the aura is recorded as granted, even if no target was reached,
                // so a later change releases it.
                for (AuraPreset.EffectEntry e : aura.effects()) s.granted.add(e.effect());
            }
            return;
        }
        // Gone quiet, practice or no aura: what the performance put on others settles now.
        end(server, s, StopReason.SILENCE);
    }

    // ---- stops ------------------------------------------------------------------------------

    /**
     * Closes the player's instrument: the performance ends, its effects settle through the ledger
     * and its notes are dropped. The session is remembered until the next tick sweeps the state.
     */
    public static void onInstrumentClose(Player player) {
        // Unknown players are ignored.
        PlayerAuraState s = STATES.get(player.m_20148_());
        if (s == null) return;
        // The spell session is stopped as CLOSED and the ledger is settled before the window is
        // reset.
        end(player.m_20194_(), s, StopReason.CLOSED);
        s.instrumentOpen = false;
        // With the instrument closed and projection ended, only the last note's age keeps the
        // state alive until the sweep.
        s.window.reset();
    }

    /** Every trace of the player is released on logout. */
    public static void onPlayerLogout(UUID playerId) {
        // The state is removed at once instead of waiting for the sweep; the ledger is settled for
        // this UUID.
        PlayerAuraState s = STATES.remove(playerId);
        if (s == null) return;
        EffectLedger.release(ServerLifecycleHooks.getCurrentServer(), playerId, null);
    }

    /** Non-player teardown: the state is dropped, its effects settle and its spell session stops. */
    public static void stopPerformer(UUID id, StopReason reason) {
        PlayerAuraState s = STATES.remove(id);
        // The ledger is released even when no state exists, so contributions left behind by a
        // performer that was already forgotten are settled too.
        EffectLedger.release(ServerLifecycleHooks.getCurrentServer(), id, null);
        // The spell session is stopped only when a state was found.
        if (s != null) PerformanceSpellScheduler.stop(id, reason);
    }

    // ---- selection --------------------------------------------------------------------------

    /**
     * Stores a player's stationary choice for {@code instrumentId} (the open instrument when null)
     * and answers with the selection that now applies. An explicit id the instrument does not
     * allow is refused and the current selection is sent back as rejected.
     */
    public static void selectStationary(ServerPlayer player, @Nullable ResourceLocation instrumentId,
                                        AuraSelections.Choice choice) {
        PlayerAuraState s = STATES.get(player.m_20148_());
        // Falls back from the given instrument to the open session's instrument; with neither,
        // there is nothing to store.
        ResourceLocation instrument = instrumentId != null ? instrumentId
                : s != null && s.session != null ? s.session.instrumentId() : null;
        if (instrument == null) {
            // Nothing to store the choice against: the picker is told nothing changed.
            send(player, null, AuraSelections.Choice.DEFAULT, true);
            return;
        }
        // Only explicit picks are checked against the instrument; other modes are always stored.
        boolean rejected = choice.mode() == SelectionMode.EXPLICIT && !accepts(instrument, choice.auraId());
        AuraSelections selections = AuraSelections.get(player.m_20194_());
        // A rejected choice is not stored; the reply below then carries the choice that is still
        // in place.
        if (!rejected) {
            selections.set(player.m_20148_(), BuffTier.STATIONARY, instrument, choice);
            // Re-resolves at once only when the choice is for the instrument being played; a
            // choice for another instrument waits until that one is played.
            if (s != null && s.session != null && instrument.equals(s.session.instrumentId())) {
                resolve(player.m_20194_(), s);
            }
        }
        // Always answers with what is stored after the update, not with the request.
        send(player, instrument, selections.get(player.m_20148_(), BuffTier.STATIONARY, instrument), rejected);
    }

    /** Re-sends the current stationary selection of the open instrument, marked as a refusal. */
    public static void resendSelection(ServerPlayer player) {
        PlayerAuraState s = STATES.get(player.m_20148_());
        // Without a session there is no instrument to report on, and nothing is sent.
        if (s == null || s.session == null) return;
        ResourceLocation instrument = s.session.instrumentId();
        send(player, instrument,
                AuraSelections.get(player.m_20194_()).get(player.m_20148_(), BuffTier.STATIONARY, instrument), true);
    }

    private static boolean accepts(ResourceLocation instrument, @Nullable String auraId) {
        // A null id is never accepted.
        if (auraId == null) return false;
        Map<String, SelectionRules.PresetView> views = AuraRegistry.presetViews();
        // Acceptance is judged from the instrument's mapping view together with all preset views
        // of the current catalog.
        return SelectionRules.accepts(BuffTier.STATIONARY, auraId,
                InstrumentAuraMapping.table().view(instrument), views, views.values());
    }

    private static void send(ServerPlayer player, @Nullable ResourceLocation instrument,
                             AuraSelections.Choice stored, boolean rejected) {
        // The same resolution tick() uses, so the client sees the aura that will really play,
        // along with the reason for it.
        SelectionRules.Outcome outcome = AuraRegistry.resolveChoice(BuffTier.STATIONARY, instrument, stored);
        // The catalog revision travels with the selection, tying it to the catalog it was resolved
        // against.
        EIPacketHandler.sendToPlayer(new SyncAuraSelectionS2CPacket(BuffTier.STATIONARY, instrument,
                stored.mode(), outcome.auraId(), outcome.reason(), rejected, AuraRegistry.revision()), player);
    }

    /** Drops every state (server stop). */
    public static void clear() {
        // Only the map is emptied here; ledger and spell state are cleared by their own clear
        // calls at server stop.
        STATES.clear();
    }
}
