/*
 * Draws a duet cue when a cue packet arrives: particle lines between the given member positions,
 * plus an optional sound at the first position. Client config settings decide whether particles
 * are shown, how dense they are, whether they drift, and whether the sound plays.
 */
package com.telvovel.effectiveinstruments.client;

import com.telvovel.effectiveinstruments.config.EIClientConfig;
import com.telvovel.effectiveinstruments.network.packet.DuetCueS2CPacket;
import com.telvovel.effectiveinstruments.particle.AuraNoteParticleOptions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side duet cue rendering: particle lines connecting the ensemble members, plus an
 * optional shared sound.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientDuetCues {
    private ClientDuetCues() {}

    public static void accept(DuetCueS2CPacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // A line needs a loaded level and at least two positions.
        if (level == null || msg.positions.size() < 2) return;

        if (EIClientConfig.SHOW_DUET_CUES.get()
                && EIClientConfig.PARTICLES_MODE.get() != EIClientConfig.ParticlesMode.NONE) {
            // Unpacks the low 24 bits as RGB and ignores the top byte; 0xFF8000 gives r=1.0,
            // g≈0.502, b=0.
            float r = ((msg.color >> 16) & 0xFF) / 255f;
            float g = ((msg.color >> 8) & 0xFF) / 255f;
            float b = (msg.color & 0xFF) / 255f;
            AuraNoteParticleOptions options = new AuraNoteParticleOptions(r, g, b);
            // MINIMAL uses 3 steps and any other enabled mode uses 8; because s runs from 0 to
            // steps inclusive, that is 4 or 9 particles per segment.
            int steps = EIClientConfig.PARTICLES_MODE.get() == EIClientConfig.ParticlesMode.MINIMAL ? 3 : 8;
            // Reduced motion gives the particles no upward speed.
            double drift = EIClientConfig.REDUCED_MOTION.get() ? 0.0 : 0.02;
            for (int i = 0; i < msg.positions.size(); i++) {
                Vec3 point = msg.positions.get(i);
                // The modulo wraps the last member back to the first, so three members draw a
                // closed triangle of three segments.
                Vec3 next = msg.positions.get((i + 1) % msg.positions.size());
                // Particle line from this member to the next one.
                for (int s = 0; s <= steps; s++) {
                    // The fraction s/steps runs from 0 at this member to 1 at the next.
                    Vec3 pos = point.m_165921_(next, (double) s / steps);
                    level.m_7106_(options, pos.f_82479_, pos.f_82480_ + 0.4, pos.f_82481_, 0.0, drift, 0.0);
                }
                if (msg.positions.size() == 2) break; // one segment between the two players
            }
        }

        // Checked separately from the particle settings, so the sound can play even when particles
        // are off.
        if (msg.sound && EIClientConfig.DUET_SOUND.get()) {
            Vec3 p = msg.positions.get(0);
            level.m_7785_(p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_144243_,
                    SoundSource.RECORDS, 0.6f, 1.2f, false);
        }
    }
}
