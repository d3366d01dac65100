/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.client.resources.sounds.SimpleSoundInstance, only the members this mod and the stand-ins call. */
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public record SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch,
                                  double x, double y, double z) implements SoundInstance {

    /** forUI(Holder<SoundEvent>, pitch): a master-volume sound not placed in the world. */
    public static SimpleSoundInstance m_263171_(Holder<SoundEvent> sound, float pitch) {
        return new SimpleSoundInstance(sound.m_203334_().m_11660_(), SoundSource.MASTER, 0.25F, pitch, 0, 0, 0);
    }
}
