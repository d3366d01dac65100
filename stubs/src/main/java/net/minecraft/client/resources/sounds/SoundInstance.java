/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.client.resources.sounds.SoundInstance, only what the sound manager stand-in reads. */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation location();

    SoundSource source();

    float volume();

    float pitch();

    double x();

    double y();

    double z();
}
