package com.telvovel.effectiveinstruments.spell;

import com.telvovel.effectiveinstruments.EffectiveInstrumentsMod;
import com.telvovel.effectiveinstruments.aura.AuraAction;
import com.telvovel.effectiveinstruments.aura.AuraManager;
import com.telvovel.effectiveinstruments.aura.AuraPreset;
import com.telvovel.effectiveinstruments.aura.AuraRegistry;
import com.telvovel.effectiveinstruments.aura.Polarity;
import com.telvovel.effectiveinstruments.aura.TargetingProfile;
import com.telvovel.effectiveinstruments.aura.TargetingProfiles;
import com.telvovel.effectiveinstruments.config.EIServerConfig;
import com.telvovel.effectiveinstruments.durability.InstrumentDurability;
import com.telvovel.effectiveinstruments.network.EIPacketHandler;
import com.telvovel.effectiveinstruments.network.packet.SpellStatusS2CPacket;
import com.telvovel.effectiveinstruments.performer.IAuraPerformer;
import com.telvovel.effectiveinstruments.performer.OwnerResolver;
import com.telvovel.effectiveinstruments.performer.PerformerRadiusModifier;
import com.telvovel.effectiveinstruments.performer.PerformerRegistry;
import com.telvovel.effectiveinstruments.performer.PerformerTier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Server-side session layer for spell auras.
 * One {@link SpellSessionMachine} per performer with an active spell aura; the scheduler resolves
 * each session's performer, checks the per-tick gates and asks the registered {@link SpellProvider}
 * to execute. Everything runs on the server thread; a commit attempted while a cast executes is
 * deferred.
 */
public final class PerformanceSpellScheduler {

    /**
     * Upper bound on concurrent sessions; at the limit new sessions are refused.
     */
    static final int MAX_SESSIONS = 4096;

    static final class Session {
        final UUID performerId;
        final boolean player;
        final ResourceKey<Level> dimension;
        final PerformerTier tier;
        final String auraId;
        final long revision;
        final SpellSessionMachine machine = new SpellSessionMachine();
        /**
         * Long.MIN_VALUE here and below means "never".
         */
        long lastCommitAttemptTick = Long.MIN_VALUE;
        long lastResultTick = Long.MIN_VALUE;
        @Nullable CastResult lastResult;
        @Nullable SpellStatus sentStatus;
        @Nullable String sentReason;
        long sentAt = Long.MIN_VALUE;
        int lastWarmupTicks;
        long lastReadyAt = Long.MIN_VALUE;

        Session(UUID performerId, boolean player, ResourceKey<Level> dimension,
                PerformerTier tier, String auraId, long revision) {
            this.performerId = performerId;
            this.player = player;
            this.dimension = dimension;
            this.tier = tier;
            this.auraId = auraId;
            this.revision = revision;
        }
    }

    /**
     * Insertion-ordered, which gives the scheduler's tie order between sessions attempted on the
     * same tick.
     */
    private static final Map<UUID, Session> SESSIONS = new LinkedHashMap<>();
    // Reentrancy guard: no nested commits — a second attempt mid-execute is deferred.
    // Server-thread only, so no atomics needed.
    private static boolean committing = false;
    private static long lastLedgerPruneTick = Long.MIN_VALUE;
    // Bounded diagnostics: cap debug lines per window so verbose mode is safe anywhere.
    private static long debugWindowStart = Long.MIN_VALUE;
    private static int debugLinesInWindow = 0;

    private PerformanceSpellScheduler() {}

    // ---- AuraManager touches ----------------------------------------------------------------

    /**
     * Records aura activity for a performer, creating the session on demand. A session whose
     * aura, tier, dimension or registry revision no longer matches is ended first.
     */
    public static void onActivity(IAuraPerformer perf, PerformerTier tier, AuraPreset aura) {
        if (!aura.isSpell()) {
            return;
        }
        LivingEntity entity = perf.entity();
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        MinecraftServer server = level.m_7654_();
        long now = SpellCooldownLedger.clock(server);
        UUID id = entity.m_20148_();
        Session s = SESSIONS.get(id);
        // A stationary session that is not IDLE wins. Mobile activity is then ignored outright,
        // neither recorded nor allowed to replace the session.
        if (s != null && s.tier == PerformerTier.STATIONARY && tier == PerformerTier.MOBILE
                && s.machine.state() != SpellSessionMachine.State.IDLE
                && suppressMobile()) {
            return; // an active stationary session suppresses mobile activity
        }
        if (s != null && (!s.auraId.equals(aura.id())
                || s.tier != tier
                || !s.dimension.equals(level.m_46472_())
                || s.revision != AuraRegistry.revision())) {
            // When several things changed, the reason reported follows this order: dimension, then
            // tier, then registry revision, and aura id last.
            StopReason why = !s.dimension.equals(level.m_46472_()) ? StopReason.DIMENSION_CHANGE
                    : s.tier != tier ? StopReason.TIER_SUPPRESSED
                    : s.revision != AuraRegistry.revision() ? StopReason.RELOAD : StopReason.AURA_CHANGED;
            endSession(s, why);
            s = null;
        }
        if (s == null) {
            // At the cap, activity from an untracked performer is dropped, not queued; it creates
            // a session on a later call once space frees.
            if (SESSIONS.size() >= MAX_SESSIONS) {
                return; // bounded; new sessions are refused at the cap
            }
            s = new Session(id, perf.isPlayer(), level.m_46472_(), tier, aura.id(), AuraRegistry.revision());
            SESSIONS.put(id, s);
        }
        // Runs for new and existing sessions alike; a session just replaced starts from this
        // activity.
        s.machine.onActivity(now);
    }

    // ---- stop / invalidation ----------------------------------------------------------------

    /** Stops one performer's session, or asks the provider to stop it when none is tracked. */
    public static void stop(UUID performerId, StopReason reason) {
        Session s = SESSIONS.get(performerId);
        if (s != null) {
            endSession(s, reason);
        } else {
            SpellProviders.registered().ifPresent(p -> p.stopPerformer(performerId, reason));
        }
    }

    /**
     * Total invalidation: ends every session and tells the provider to stop all casts.
     */
    public static void invalidateAll(StopReason reason) {
        // Copy first, since endSession removes each entry from SESSIONS during the loop.
        for (Session s : List.copyOf(SESSIONS.values())) {
            endSession(s, reason);
        }
        // Every session was already removed by endSession; clearing again leaves the map empty
        // either way.
        SESSIONS.clear();
        SpellProviders.registered().ifPresent(p -> p.stopAll(reason));
    }

    public static void onServerStopping() {
        invalidateAll(StopReason.SERVER_STOPPING);
        // Resets the guard in case stopping happens while a cast is on the stack.
        committing = false;
    }

    // ---- the tick ---------------------------------------------------------------------------

    public static void tickLevel(ServerLevel level) {
        MinecraftServer server = level.m_7654_();
        long now = SpellCooldownLedger.clock(server);

        // Ledger hygiene rides the overworld tick, throttled to once a minute and also run
        // when the clock goes backward.
        if (level.m_46472_() == Level.f_46428_
                && (lastLedgerPruneTick == Long.MIN_VALUE || now - lastLedgerPruneTick >= 1200L
                    || now < lastLedgerPruneTick)) {
            lastLedgerPruneTick = now;
            SpellCooldownLedger.get(server).prune(now);
        }

        if (SESSIONS.isEmpty()) {
            return;
        }
        // Collect a snapshot first: endSession removes entries from SESSIONS inside the loop, and
        // removing while iterating the map itself would throw ConcurrentModificationException.
        List<Session> here = new ArrayList<>();
        for (Session s : SESSIONS.values()) {
            if (s.dimension.equals(level.m_46472_())) {
                here.add(s);
            }
        }
        if (here.isEmpty()) {
            return;
        }
        // Fairness: least recently attempted sessions go first under the per-tick budget.
        here.sort(Comparator.comparingLong(s -> s.lastCommitAttemptTick));
        int budget = configOr(() -> EIServerConfig.IRONS_MAX_SPELL_COMMITS_PER_LEVEL_TICK.get(), 8);

        SpellCooldownLedger ledger = SpellCooldownLedger.get(server);
        Optional<SpellProvider> provider = SpellProviders.registered();

        for (Session s : here) {
            // An earlier session's endSession in this pass may already have removed this one.
            if (!SESSIONS.containsKey(s.performerId)) {
                continue; // ended earlier this pass
            }
            LivingEntity entity = resolveEntity(server, level, s);
            if (entity == null) {
                // A player not found in this level is treated as logged out, even after a
                // dimension change. A missing non-player counts as removed.
                endSession(s, s.player ? StopReason.LOGOUT : StopReason.REMOVED);
                continue;
            }
            if (!entity.m_6084_()) {
                endSession(s, StopReason.DEATH);
                continue;
            }
            Optional<IAuraPerformer> wrapped = PerformerRegistry.wrap(entity, s.tier);
            if (wrapped.isEmpty()) {
                endSession(s, StopReason.REMOVED);
                continue;
            }
            IAuraPerformer perf = wrapped.get();
            Optional<AuraPreset> auraOpt = AuraRegistry.getById(s.auraId);
            if (auraOpt.isEmpty() || !auraOpt.get().isSpell()) {
                endSession(s, StopReason.RELOAD); // aura removed or no longer a spell
                continue;
            }
            AuraPreset aura = auraOpt.get();
            AuraAction.SpellCast action = aura.spellAction();
            ItemStack instrument = perf.instrumentStack();
            if (instrument.m_41619_() || !boundInstrument(s, perf, instrument)) {
                endSession(s, StopReason.CLOSED);
                continue;
            }
            if (InstrumentDurability.isBroken(instrument)) {
                endSession(s, StopReason.BROKEN);
                continue;
            }

            String blocked = blockedReason(aura, perf, level);
            boolean active = isActive(s, entity, level, now);
            int warmup = 0;
            long readyAt = Long.MIN_VALUE;
            // When blocked or with no provider, warmup stays 0 and readyAt stays Long.MIN_VALUE,
            // which describe and publishStatus read as nothing to wait for.
            if (blocked == null && provider.isPresent()) {
                // The config minimum is a floor under the native cast time, e.g. native 10 with
                // minimum 20 gives 20, native 60 gives 60.
                warmup = Math.max(
                        configOr(() -> EIServerConfig.IRONS_MIN_PERFORMANCE_WARMUP_TICKS.get(), 20),
                        provider.get().nativeCastTicks(action.spellId(), action.spellLevel(), entity));
                readyAt = readyAt(s, ledger, provider.get(), entity, action.spellId(), now);
            }
            s.lastWarmupTicks = warmup;
            s.lastReadyAt = readyAt;
            SpellSessionMachine.Decision d = s.machine.tick(now,
                    new SpellSessionMachine.Inputs(active, warmup, readyAt, blocked, false, budget > 0));

            if (d == SpellSessionMachine.Decision.SILENCED) {
                // Silencing only stops the provider's casts; the session stays tracked.
                provider.ifPresent(p -> p.stopPerformer(s.performerId, StopReason.SILENCE));
            } else if (d == SpellSessionMachine.Decision.COMMIT) {
                // The budget may reach 0 mid-pass; later sessions then tick with the "budget
                // available" input false.
                budget--; // an attempt consumes the budget whether it commits or not
                s.lastCommitAttemptTick = now;
                CastResult result = commit(s, perf, aura, action, now, ledger, provider.orElse(null));
                s.machine.onResult(now, result);
                s.lastResult = result;
                s.lastResultTick = now;
                // The commit booked its cooldown: the status counts down from the new readyAt.
                if (provider.isPresent()) s.lastReadyAt = readyAt(s, ledger, provider.get(), entity, action.spellId(), now);
                debug(now, "cast {} aura={} spell={} tier={} outcome={} affected={} detail={}",
                        entity.m_7755_().getString(), aura.id(), action.spellId(), s.tier,
                        result.outcome(), result.affected(), result.detail());
                // endSession still sends IDLE to a player who last saw a non-IDLE status.
                if (result.outcome() == CastOutcome.FAULT) {
                    endSession(s, StopReason.FAULT);
                    continue; // session over — no status publish
                }
            }
            if (s.player && entity instanceof ServerPlayer sp) {
                publishStatus(s, sp, aura, now);
            }
        }

        // Reap sessions idle for more than 2400 ticks on their level's own tick.
        SESSIONS.values().removeIf(s -> s.dimension.equals(level.m_46472_())
                && s.machine.state() == SpellSessionMachine.State.IDLE
                && s.machine.lastActivityTick() != Long.MIN_VALUE
                && now - s.machine.lastActivityTick() > 2400L);
    }

    /** One cast attempt: gate, execute, then reserve the cooldown. */
    private static CastResult commit(Session s, IAuraPerformer perf, AuraPreset aura,
                                     AuraAction.SpellCast action, long now,
                                     SpellCooldownLedger ledger, @Nullable SpellProvider provider) {
        // A nested attempt returns before any ledger work, so a deferred cast books no cooldown
        // and can be retried on a later tick.
        if (committing) {
            return CastResult.of(CastOutcome.DEFERRED);
        }
        // With no provider, nothing is reserved: the attempt costs budget in the tick but books no
        // cooldown.
        if (provider == null || !provider.status().available()) {
            return CastResult.of(CastOutcome.UNAVAILABLE,
                    SpellAvailability.PROVIDER_UNAVAILABLE.translationKey(), null);
        }
        LivingEntity entity = perf.entity();
        boolean mobile = s.tier == PerformerTier.MOBILE;
        // The aura's own minimum only raises the floor. For example, an action minimum of 0 on a
        // mobile session gives 160 ticks with the default config, and 200 gives 200.
        int minInterval = Math.max(action.minimumIntervalTicks(),
                mobile ? configOr(() -> EIServerConfig.IRONS_MOBILE_MIN_CAST_INTERVAL_TICKS.get(), 160)
                        : configOr(() -> EIServerConfig.IRONS_STATIONARY_MIN_CAST_INTERVAL_TICKS.get(), 100));
        boolean sharing = configOr(() -> EIServerConfig.IRONS_RESPECT_SHARED_SPELL_COOLDOWNS.get(), true);
        // Players sharing native cooldowns get no per-spell ledger cooldown (the native one is
        // read in readyAt); everyone else gets the provider's effective cooldown in the ledger.
        int ledgerSpellCooldown = (s.player && sharing) ? 0
                : provider.effectiveCooldownTicks(action.spellId(), entity);
        String spellKey = action.spellId().toString();
        // Exactly-once reservation: the provider may run reserve at its committed boundary; a
        // committed outcome or a thrown fault runs it below as a backstop. reserve is idempotent.
        final boolean[] reserved = {false};
        Runnable reserve = () -> {
            if (reserved[0]) {
                return;
            }
            reserved[0] = true;
            ledger.commit(s.performerId, spellKey, now, minInterval, ledgerSpellCooldown);
        };
        TargetingProfile profile = profileFor(perf, aura, mobile);
        float radiusCap = radiusCap(perf, aura, action, mobile, provider);
        ServerLevel level = (ServerLevel) entity.m_9236_();
        // A fresh id per attempt, so even retries of the same spell are distinguishable.
        PerformanceCastContext ctx = new PerformanceCastContext(
                UUID.randomUUID(), perf, perf.ownerUuid().orElse(null), level.m_46472_(),
                aura.id(), action, s.tier, aura.polarity(), AuraRegistry.revision(), profile,
                radiusCap, configOr(() -> EIServerConfig.IRONS_RESOURCE_MODE.get(),
                        SpellResourceMode.INSTRUMENT),
                sharing, configOr(() -> EIServerConfig.IRONS_ALLOW_MOB_TRANSFORMATIONS.get(), false),
                configOr(() -> EIServerConfig.IRONS_MAX_OWNED_SPELL_ENTITIES_PER_PERFORMER.get(), 4),
                configOr(() -> EIServerConfig.IRONS_MAX_ACTIVE_FIELD_FAMILIES_PER_PERFORMER.get(), 1),
                now, reserve);

        // Set only around execute and cleared in finally, so a throwing provider cannot leave
        // every later attempt DEFERRED.
        committing = true;
        CastResult result;
        try {
            result = provider.execute(ctx);
        } catch (Throwable t) {
            // Last-resort boundary for a provider that throws.
            reserve.run(); // intent may have been consumed before the throw
            EffectiveInstrumentsMod.LOGGER.error(
                    "EI spell cast faulted (aura={}, spell={}, performer={}) — session stopped",
                    aura.id(), action.spellId(), entity.m_7755_().getString(), t);
            result = CastResult.of(CastOutcome.FAULT, CastOutcome.FAULT.translationKey(),
                    t.getClass().getSimpleName());
        } finally {
            committing = false;
        }
        // Non-committed outcomes (deferred, unavailable, denied and the like) leave the ledger
        // untouched unless the provider already ran reserve.
        if (result.outcome().committed()) {
            reserve.run(); // backstop for providers that did not reserve themselves
        }
        return result;
    }

    // ---- resolution -------------------------------------------------------------------------

    /** Resolves the live performer entity in this level; null means the performer no longer
     *  exists here (logout, removal, dimension change). */
    @Nullable
    private static LivingEntity resolveEntity(MinecraftServer server, ServerLevel level, Session s) {
        if (s.player) {
            ServerPlayer p = server.m_6846_().m_11259_(s.performerId);
            if (p != null && p.m_9236_() == level) {
                return p;
            }
            // Players are looked up server-wide, then must also be in this level, so a player
            // elsewhere counts as absent.
            return null; // off-line or changed dimension = no actor
        }
        Entity e = level.m_8791_(s.performerId);
        // A non-living entity holding this UUID resolves to null, and the session ends as removed.
        return e instanceof LivingEntity le ? le : null;
    }

    /** "Currently maintaining this aura" — the same single question activity feeding uses. */
    private static boolean isActive(Session s, LivingEntity entity, ServerLevel level, long now) {
        if (s.tier == PerformerTier.STATIONARY) {
            return AuraManager.isActive(entity.m_20148_(), level.m_46467_());
        }
        long last = s.machine.lastActivityTick();
        if (last == Long.MIN_VALUE) {
            return false;
        }
        // Mobile activity stays live for two pulse intervals (at least 40 ticks), so one-beat
        // gaps are tolerated; a scheduler tick landing BEFORE the last refresh is never stale.
        int pulse = configOr(() -> EIServerConfig.MOBILE_PULSE_INTERVAL_TICKS.get(), 20);
        // With the default pulse of 20 the window is max(40, 41) = 41 ticks; a pulse of 10 gives
        // the 40-tick floor.
        long window = Math.max(40L, 2L * pulse + 1L);
        // A clock earlier than the last activity gives a negative gap, so it reads as active.
        return now - last <= window;
    }

    /** Player stationary sessions stay bound to the opened instrument: some held or worn stack
     *  must match it (stop rather than silently re-bind to whatever is held now). */
    private static boolean boundInstrument(Session s, IAuraPerformer perf, ItemStack instrument) {
        if (s.player && s.tier == PerformerTier.STATIONARY) {
            AuraManager.PlayerAuraState state = AuraManager.getState(s.performerId);
            // With no opened instrument recorded, the check passes and any held instrument is
            // accepted.
            if (state != null && state.getCurrentInstrumentId() != null) {
                ResourceLocation opened = state.getCurrentInstrumentId();
                for (ItemStack held : perf.entity().m_6167_()) {
                    // Matches by item registry key only, so any stack of the same item counts.
                    if (!held.m_41619_() && opened.equals(ForgeRegistries.ITEMS.getKey(held.m_41720_()))) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    /** Per-tick soft gates, re-evaluated every tick; returns a translation key or null. */
    @Nullable
    private static String blockedReason(AuraPreset aura, IAuraPerformer perf, ServerLevel level) {
        if (!configOr(() -> EIServerConfig.ENABLED.get(), true)) {
            return "spell.effectiveinstruments.blocked.disabled";
        }
        if (!aura.enabled()) {
            return "spell.effectiveinstruments.blocked.aura_disabled";
        }
        if (aura.isOffensive() && !configOr(() -> EIServerConfig.OFFENSIVE_AURAS_ENABLED.get(), true)) {
            return "spell.effectiveinstruments.blocked.offensive_disabled";
        }
        Optional<ResolvedAuraCatalog.Entry> entry = AuraRegistry.resolved(aura.id());
        // An aura with no resolved catalog entry is not blocked by this gate.
        if (entry.isPresent() && !entry.get().resolution().availability().available()) {
            return entry.get().resolution().availability().translationKey();
        }
        if (SpellProviders.available().isEmpty()) {
            return SpellAvailability.PROVIDER_UNAVAILABLE.translationKey();
        }
        // Players skip the performer veto and the owner check; both apply to non-players only.
        if (!perf.isPlayer() && !perf.canPerformNow(level)) {
            return "spell.effectiveinstruments.blocked.performer_veto";
        }
        if (!perf.isPlayer() && aura.isOffensive() && perf.ownerUuid().isEmpty()
                && OwnerResolver.ownershipUnresolved(perf.entity())) {
            return "spell.effectiveinstruments.blocked.owner_unresolved";
        }
        return null;
    }

    /**
     * The earliest legal commit tick: the scheduler's per-spell ledger, plus — for players only —
     * the provider's native shared cooldown when sharing is on. Shared state is only read here.
     */
    private static long readyAt(Session s, SpellCooldownLedger ledger, SpellProvider provider,
                                LivingEntity entity, ResourceLocation spellId, long now) {
        long at = ledger.book().readyAt(s.performerId, spellId.toString());
        boolean sharing = configOr(() -> EIServerConfig.IRONS_RESPECT_SHARED_SPELL_COOLDOWNS.get(), true);
        if (s.player && sharing && entity instanceof ServerPlayer sp) {
            int nativeRemaining = provider.nativeCooldownRemaining(sp, spellId);
            if (nativeRemaining > 0) {
                // The later of the two wins, e.g. ledger ready at 1010, now 1000 with 30 native
                // ticks left, gives 1030.
                at = Math.max(at, now + nativeRemaining);
            }
        }
        return at;
    }

    private static TargetingProfile profileFor(IAuraPerformer perf, AuraPreset aura, boolean mobile) {
        // Profile choice keys on negative polarity, while the offensive gates in blockedReason use
        // isOffensive.
        boolean offensive = aura.polarity() == Polarity.NEGATIVE;
        TargetingProfile base = mobile
                ? (offensive ? TargetingProfiles.mobileOffensive() : TargetingProfiles.mobilePositive())
                : (offensive ? TargetingProfiles.offensive() : TargetingProfiles.positive());
        if (perf.isPlayer()) {
            return base;
        }
        int npcCap = configOr(() -> EIServerConfig.NPCS_MAX_TARGETS_PER_TICK_PER_PERFORMER.get(), 16);
        // Non-players never exceed the configured cap, e.g. a base of 32 targets with the default
        // cap gives 16.
        return new TargetingProfile(base.allowedCategories(),
                Math.min(base.maxTargetsPerTick(), npcCap), offensive);
    }

    /**
     * Effective spell radius: the provider's native radius, capped by the aura's override, then
     * the mobile bound, then the non-player multiplier. The native radius is always the outer
     * wall and the result is at least 1. 0 = no usable native radius.
     */
    static float radiusCap(IAuraPerformer perf, AuraPreset aura, AuraAction.SpellCast action,
                           boolean mobile, SpellProvider provider) {
        float nativeRadius = provider.nativeRadius(action.spellId(), action.spellLevel(), perf.entity());
        if (nativeRadius <= 0) {
            // Returns 0 before the floor of 1 applies, so 0 stays distinguishable from a tiny
            // radius.
            return 0;
        }
        float cap = nativeRadius;
        // A negative override means none is set.
        if (aura.radiusOverride() >= 0) {
            cap = Math.min(cap, aura.radiusOverride());
        }
        if (mobile) {
            double mult = configOr(() -> EIServerConfig.IRONS_MOBILE_RADIUS_MULTIPLIER.get(), 0.75);
            float mobileBound = aura.radiusOverride() >= 0 ? aura.radiusOverride()
                    : configOr(() -> EIServerConfig.MOBILE_DEFAULT_RADIUS.get(), 8);
            cap = Math.min(cap, (float) Math.min(nativeRadius * mult, mobileBound));
        }
        if (!perf.isPlayer()) {
            double mult = configOr(() -> EIServerConfig.NPCS_PERFORMER_AURA_RADIUS_MULTIPLIER.get(), 0.75);
            // Registered non-player radius modifiers compose with the configured multiplier.
            mult *= PerformerRadiusModifier.Registry.applyAll(perf);
            // Registered modifiers can push the multiplier above 1, which the final clamp to the
            // native radius undoes.
            cap = (float) (cap * mult);
        }
        // Example: native 12, no override, mobile with the 0.75 and 8 defaults gives min(12,
        // min(9, 8)) = 8. A non-player at 0.75 then gives 6, and the result is max(1, min(12, 6))
        // = 6.
        return Math.max(1.0f, Math.min(nativeRadius, cap));
    }

    /** Whether an active stationary session suppresses mobile activity. */
    private static boolean suppressMobile() {
        return configOr(() -> EIServerConfig.SUPPRESS_MOBILE_WHEN_STATIONARY_ACTIVE.get(), true);
    }

    // ---- status publishing ------------------------------------------------------------------

    private static void publishStatus(Session s, ServerPlayer player, AuraPreset aura, long now) {
        SpellStatus status;
        String reason = "";
        long remaining = 0L;
        SpellSessionMachine m = s.machine;
        switch (m.state()) {
            case IDLE -> status = SpellStatus.IDLE;
            case WARMING -> {
                status = SpellStatus.PREPARING;
                // Example: warmup 40 started at tick 1000, now 1025, gives 15; past the end it
                // stays 0.
                remaining = Math.max(0, s.lastWarmupTicks - (now - m.warmupStartTick()));
            }
            case READY, CASTING_COMMIT -> {
                CastOutcome last = m.lastOutcome();
                // A no-target or denied result colours the status for 60 ticks only, then it falls
                // back to READY.
                if (last == CastOutcome.NO_TARGET && s.lastResultTick != Long.MIN_VALUE
                        && now - s.lastResultTick < 60L) {
                    status = SpellStatus.NO_TARGETS;
                    reason = m.lastReasonKey() == null ? "" : m.lastReasonKey();
                } else if ((last == CastOutcome.INSUFFICIENT_MANA || last == CastOutcome.CANCELLED
                        || last == CastOutcome.DENIED) && s.lastResultTick != Long.MIN_VALUE
                        && now - s.lastResultTick < 60L) {
                    status = SpellStatus.DENIED;
                    reason = m.lastReasonKey() == null ? "" : m.lastReasonKey();
                } else {
                    status = SpellStatus.READY;
                }
            }
            case COOLDOWN -> {
                status = SpellStatus.COOLDOWN;
                // Uses the readyAt stored this tick; Long.MIN_VALUE shows 0 remaining.
                remaining = s.lastReadyAt == Long.MIN_VALUE ? 0 : Math.max(0, s.lastReadyAt - now);
            }
            case UNAVAILABLE -> {
                status = SpellStatus.DENIED;
                reason = m.blockedReason() != null ? m.blockedReason()
                        : m.lastReasonKey() == null ? "" : m.lastReasonKey();
            }
            default -> status = SpellStatus.PLAYING;
        }
        // Packets go out only on a status or reason change, plus the timed countdown refresh
        // below.
        boolean changed = status != s.sentStatus || !reason.equals(s.sentReason);
        // While counting down, resend at most once every 40 ticks even without a change.
        boolean refresh = (status == SpellStatus.COOLDOWN || status == SpellStatus.PREPARING)
                && (s.sentAt == Long.MIN_VALUE || now - s.sentAt >= 40L);
        if (!changed && !refresh) {
            return;
        }
        s.sentStatus = status;
        s.sentReason = reason;
        s.sentAt = now;
        EIPacketHandler.sendToPlayer(new SpellStatusS2CPacket(aura.id(), status,
                (int) Math.min(Integer.MAX_VALUE, remaining), reason, s.tier == PerformerTier.MOBILE), player);
    }

    private static void endSession(Session s, StopReason reason) {
        // Removed before the provider is told, so any lookup during stopPerformer already finds no
        // session.
        SESSIONS.remove(s.performerId);
        SpellProviders.registered().ifPresent(p -> p.stopPerformer(s.performerId, reason));
        if (s.player) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                ServerPlayer p = server.m_6846_().m_11259_(s.performerId);
                // A broken instrument always sends its hint, even if the client never saw a
                // status. Other reasons send IDLE only to replace a non-IDLE status the client
                // holds.
                if (p != null && reason == StopReason.BROKEN) {
                    // The broken instrument leaves a specific, not generic, hint
                    EIPacketHandler.sendToPlayer(new SpellStatusS2CPacket(s.auraId, SpellStatus.DENIED,
                            0, "spell.effectiveinstruments.blocked.broken",
                            s.tier == PerformerTier.MOBILE), p);
                } else if (p != null && s.sentStatus != null && s.sentStatus != SpellStatus.IDLE) {
                    EIPacketHandler.sendToPlayer(new SpellStatusS2CPacket(s.auraId, SpellStatus.IDLE,
                            0, "", s.tier == PerformerTier.MOBILE), p);
                }
            }
        }
    }

    // ---- diagnostics ------------------------------------------------------------------------

    /** Status lines for a performer; `server` may be null. */
    public static List<String> describe(UUID performerId, @Nullable MinecraftServer server) {
        List<String> out = new ArrayList<>();
        Session s = SESSIONS.get(performerId);
        if (s == null) {
            out.add("Spell session: none");
        } else {
            // Without a server, times are measured from 0.
            long now = server == null ? 0 : SpellCooldownLedger.clock(server);
            SpellSessionMachine m = s.machine;
            out.add("Spell session: aura=" + s.auraId + " tier=" + s.tier + " state=" + m.state()
                    + " warmup=" + s.lastWarmupTicks + "t activityUpdates=" + m.activityUpdates()
                    + (m.blockedReason() != null ? " blocked=" + m.blockedReason() : ""));
            out.add("Last cast: " + (s.lastResult == null ? "(none)"
                    : s.lastResult.outcome() + " affected=" + s.lastResult.affected()
                    + (s.lastResult.detail() != null ? " detail=" + s.lastResult.detail() : "")
                    + " " + (now - s.lastResultTick) + "t ago"));
            out.add("Next commit allowed in: "
                    + (s.lastReadyAt == Long.MIN_VALUE ? 0 : Math.max(0, s.lastReadyAt - now)) + "t");
        }
        if (server != null) {
            CooldownBook book = SpellCooldownLedger.get(server).book();
            long now = SpellCooldownLedger.clock(server);
            long perfReady = book.performerReadyAt(performerId);
            out.add("EI interval lock: " + (perfReady == Long.MIN_VALUE ? 0
                    : Math.max(0, perfReady - now)) + "t");
        }
        return out;
    }

    public static int sessionCount() {
        return SESSIONS.size();
    }

    public static @Nullable SpellSessionMachine.State stateOf(UUID performerId) {
        Session s = SESSIONS.get(performerId);
        return s == null ? null : s.machine.state();
    }

    // ---- bounded debug diagnostics ----------------------------------------------------------

    private static void debug(long now, String fmt, Object... args) {
        if (!configOr(() -> EIServerConfig.IRONS_DEBUG_SPELLS.get(), false)) {
            return;
        }
        if (debugWindowStart == Long.MIN_VALUE || now - debugWindowStart >= 20L || now < debugWindowStart) {
            debugWindowStart = now; // a backward clock jump resets the window too
            debugLinesInWindow = 0;
        }
        if (debugLinesInWindow++ >= 16) {
            return; // hard cap per second — spam-safe verbose mode
        }
        EffectiveInstrumentsMod.LOGGER.info("[EI spells] " + fmt, args);
    }

    /** Reads a config value, falling back when the config is not loaded (unit tests / early
     *  boot). */
    static <T> T configOr(Supplier<T> read, T fallback) {
        try {
            return read.get();
        } catch (IllegalStateException notLoaded) {
            return fallback;
        }
    }

    /** Test support. */
    static void resetForTests() {
        SESSIONS.clear();
        committing = false;
    }
}
