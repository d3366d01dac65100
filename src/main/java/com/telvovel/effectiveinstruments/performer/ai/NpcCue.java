package com.telvovel.effectiveinstruments.performer.ai;

import com.telvovel.effectiveinstruments.config.EIServerConfig;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

/**
 * Audible and visible cue for an NPC performer: an arm swing paired with a note block
 * sound chosen from the instrument id.
 */
public final class NpcCue {

    /** Semitone steps the cue walks over; 12 is the base pitch. */
    private static final int[] SCALE = {6, 8, 10, 13, 15, 18, 20, 22};

    /** Whether NPC sound cues are enabled in the server config. */
    public static boolean enabled() {
        return EIServerConfig.safe(EIServerConfig.NPCS_CUE_ENABLED, true);
    }

    /**
     * Play one note worth of cue: always swing the arm, and, when cues are enabled and the
     * configured volume is positive, play an instrument sound at the performer's eye height.
     * The pitch is picked deterministically from {@link #SCALE} using {@code phraseSeed}
     * and {@code index}.
     */
    public static void playNote(ServerLevel level, LivingEntity performer, InteractionHand hand,
                                ResourceLocation instrumentId, int phraseSeed, int index) {
        // The arm swings even when cues are disabled or silent, so the performer still looks as if
        // it is playing.
        performer.m_21011_(hand, true);
        if (!enabled()) {
            return;
        }
        float volume = (float) (double) EIServerConfig.safe(EIServerConfig.NPCS_CUE_VOLUME, 0.6);
        if (volume <= 0f) {
            return;
        }
        // floorMod keeps the index in 0..7 even when the sum is negative or overflows. Example:
        // seed 1 and index 2 give 31 + 14 + 4 = 49, and 49 mod 8 = 1, which picks step 8.
        int step = SCALE[Math.floorMod(phraseSeed * 31 + index * 7 + index * index, SCALE.length)];
        // centre the contour on the base pitch 1.0 (semitone 12)
        float pitch = (float) Math.pow(2.0, (step - 12) / 12.0);
        // Step 8 gives pitch 2^(-4/12) ≈ 0.79; the scale spans about 0.71 (step 6) to 1.78 (step
        // 22).
        level.m_6263_(null, performer.m_20185_(), performer.m_20188_(),
            performer.m_20189_(), soundFor(instrumentId).m_203334_(), SoundSource.RECORDS, volume, pitch);
    }

    /** Per-instrument note block sound, keyed off the registered id's path. */
    static Holder<SoundEvent> soundFor(ResourceLocation id) {
        String p = id.m_135815_();
        // Checks run in order and the first match wins, so a path containing both "drum" and
        // "bass" gets the drum sound; reordering changes which sound instruments get.
        if (p.contains("drum") || p.contains("basedrum")) return SoundEvents.f_12208_;
        if (p.contains("snare") || p.contains("hat")) return SoundEvents.f_12217_;
        if (p.contains("flute") || p.contains("horn") || p.contains("trumpet")
            || p.contains("bagpipe") || p.contains("saxophone") || p.contains("trombone")) {
            return SoundEvents.f_12212_;
        }
        if (p.contains("guitar") || p.contains("lute") || p.contains("ukulele")
            || p.contains("pipa") || p.contains("shamisen") || p.contains("banjo")) {
            return SoundEvents.f_12213_;
        }
        if (p.contains("bell") || p.contains("triangle") || p.contains("chime")) {
            return SoundEvents.f_12210_;
        }
        if (p.contains("xylophone") || p.contains("handpan")) return SoundEvents.f_12218_;
        if (p.contains("bass") || p.contains("didgeridoo")) return SoundEvents.f_12209_;
        if (p.contains("keyboard") || p.contains("piano") || p.contains("bit")) {
            return SoundEvents.f_12216_;
        }
        // Any path matching none of the keywords falls back to this sound.
        return SoundEvents.f_12214_;
    }

    private NpcCue() {}
}
