package com.telvovel.effectiveinstruments.performer.ai;

import com.telvovel.effectiveinstruments.aura.AuraManager;
import com.telvovel.effectiveinstruments.compat.immersivemelodies.ImmersiveMelodiesAuraHandler;
import com.telvovel.effectiveinstruments.performer.IAuraPerformer;
import com.telvovel.effectiveinstruments.performer.InstrumentEligibility;
import com.telvovel.effectiveinstruments.performer.PerformerRegistry;
import com.telvovel.effectiveinstruments.performer.PerformerTier;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * An NPC bard plays phrases on the instrument it holds. It plays while it wraps as a performer with
 * a playable instrument, nothing vetoes it, combat allows it, its companion mode lets it (QUIET
 * bards play only a requested phrase) and {@link PerformanceAdmission} admits it. Each note is a
 * {@link NpcCue} and feeds the aura runtime of the instrument's tier: {@link AuraManager} for a
 * stationary instrument, {@link ImmersiveMelodiesAuraHandler} for a mobile one.
 *
 * <p>Bookkeeping is static and keyed by the bard's UUID, so it survives chunk unloads and goal
 * re-creation; {@link #forget} drops it when the bard is removed for good.
 */
public abstract class PlayInstrumentGoal extends Goal {

    /** Notes per phrase. */
    static final int PHRASE_NOTES = 8;
    /** Ticks between two notes of a phrase. */
    static final long NOTE_INTERVAL_TICKS = 6L;
    /** Rest between two phrases; short enough that an automatic bard stays within the note window. */
    static final long REST_TICKS = 24L;

    /** Why a bard is not playing, as of its last evaluation; absent while nothing stops it. */
    private static final Map<UUID, String> INHIBITIONS = new HashMap<>();
    private static final Map<UUID, Phrase> PHRASES = new HashMap<>();

    /** Where a bard is in its playing: phrase seed, note index, next note and the request it plays. */
    private static final class Phrase {
        int seed;
        int index;
        long nextNoteAt = Long.MIN_VALUE;
        boolean requested;

        Phrase(int seed) {
            this.seed = seed;
        }
    }

    /** What the last evaluation found the bard playing with. */
    private record Playing(IAuraPerformer perf, PerformerTier tier) {}

    protected final Mob host;
    @Nullable private Playing playing;

    protected PlayInstrumentGoal(Mob host, EnumSet<Goal.Flag> flags) {
        this.host = host;
        this.m_7021_(flags);
    }

    /** By default a bard with a target does not perform. */
    protected boolean combatAllowsPerforming() {
        return host.m_5448_() == null;
    }

    /** Drops the bookkeeping of a bard removed for good. */
    public static void forget(UUID id) {
        INHIBITIONS.remove(id);
        PHRASES.remove(id);
    }

    /** Why the bard is not playing, or null when nothing stops it. */
    @Nullable
    public static String inhibitionOf(UUID id) {
        return INHIBITIONS.get(id);
    }

    @Override
    public boolean m_8036_() {
        return evaluate();
    }

    @Override
    public boolean m_8045_() {
        return evaluate();
    }

    @Override
    public void m_8041_() {
        UUID id = host.m_20148_();
        PerformanceAdmission.release(id);
        // A phrase broken off starts over next time; a pending request stays with it.
        Phrase p = PHRASES.get(id);
        if (p != null) {
            p.index = 0;
            p.nextNoteAt = Long.MIN_VALUE;
        }
        if (playing != null && playing.tier() == PerformerTier.MOBILE) {
            ImmersiveMelodiesAuraHandler.unregisterActiveMobileNpc(id);
        }
        playing = null;
    }

    @Override
    public void m_8037_() {
        if (playing == null || !(host.m_9236_() instanceof ServerLevel level)) return;
        UUID id = host.m_20148_();
        long now = level.m_46467_();
        Phrase p = PHRASES.computeIfAbsent(id, k -> new Phrase(seedOf(k)));
        // A request cuts the rest short: the phrase starts now.
        if (!p.requested && p.index == 0 && CompanionSettings.hasFreshPhraseRequest(id, now)) {
            p.requested = true;
            p.nextNoteAt = now;
        }
        if (p.nextNoteAt != Long.MIN_VALUE && now < p.nextNoteAt) return;
        IAuraPerformer perf = playing.perf();
        ResourceLocation instrument = ForgeRegistries.ITEMS.getKey(perf.instrumentStack().m_41720_());
        if (instrument == null) return;
        NpcCue.playNote(level, host, perf.instrumentHand(), instrument, p.seed, p.index);
        if (playing.tier() == PerformerTier.MOBILE) {
            ImmersiveMelodiesAuraHandler.registerActiveMobileNpc(host);
        } else {
            AuraManager.onNpcNote(perf);
        }
        p.index++;
        if (p.index < PHRASE_NOTES) {
            p.nextNoteAt = now + NOTE_INTERVAL_TICKS;
            return;
        }
        // The phrase is over: a request is answered, and the next phrase has another contour.
        if (p.requested) CompanionSettings.clearPhraseRequest(id);
        p.requested = false;
        p.index = 0;
        p.seed++;
        p.nextNoteAt = now + REST_TICKS;
    }

    /** Runs every check in order; records the first one that fails as the inhibition. */
    private boolean evaluate() {
        String why = inhibition();
        UUID id = host.m_20148_();
        if (why == null) INHIBITIONS.remove(id);
        else INHIBITIONS.put(id, why);
        return why == null;
    }

    /** Keeps the last playing found, so stop() still knows the tier it released. */
    @Nullable
    private String inhibition() {
        if (!(host.m_9236_() instanceof ServerLevel level)) return "not on a server";
        UUID id = host.m_20148_();
        long now = level.m_46467_();
        // Tiers in declaration order; the first with a playable instrument decides.
        Playing found = null;
        boolean performer = false;
        for (PerformerTier tier : PerformerTier.values()) {
            Optional<IAuraPerformer> w = PerformerRegistry.wrap(host, tier);
            if (w.isEmpty()) continue;
            performer = true;
            if (InstrumentEligibility.isPlayable(w.get().instrumentStack(), tier)) {
                found = new Playing(w.get(), tier);
                break;
            }
        }
        if (!performer) return "not a performer";
        if (found == null) return "no playable instrument";
        if (!found.perf().canPerformNow(level)) return "performer vetoed";
        if (!combatAllowsPerforming()) return "in combat";
        Phrase p = PHRASES.get(id);
        boolean inPhrase = p != null && p.requested;
        if (CompanionSettings.get(level.m_7654_()).mode(id) == CompanionSettings.Mode.QUIET
                && !inPhrase && !CompanionSettings.hasFreshPhraseRequest(id, now)) {
            return "quiet";
        }
        PerformanceAdmission.Slot slot = new PerformanceAdmission.Slot(
                level.m_46472_().m_135782_().toString(), host.m_146902_().m_45588_(),
                found.perf().ownerUuid().orElse(null));
        if (!PerformanceAdmission.tryAdmit(id, slot, now)) return "waiting for admission";
        playing = found;
        return null;
    }

    private static int seedOf(UUID id) {
        return (int) (id.getLeastSignificantBits() ^ id.getMostSignificantBits());
    }
}
