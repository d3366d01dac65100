/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.client.multiplayer.ClientLevel, only the members this mod calls. Not a Level of its own: the client shares the JVM with the stand-in server, and this level only spawns particles and plays local sounds. */
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class ClientLevel {
    private final Minecraft minecraft;

    public ClientLevel(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** addParticle(options, x, y, z, xd, yd, zd) */
    public void m_7106_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        minecraft.particleEngine.m_107370_(options, x, y, z, xd, yd, zd);
    }

    /** playLocalSound(x, y, z, sound, source, volume, pitch, distanceDelay) */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean distanceDelay) {
        // distanceDelay is ignored, so the sound always plays at once; the game delays it by the
        // distance to the listener.
        minecraft.m_91106_().m_120367_(new SimpleSoundInstance(sound.m_11660_(), source, volume, pitch, x, y, z));
    }
}
