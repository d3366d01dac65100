/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.core.particles.ParticleType, only the members this mod uses. */
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;

public abstract class ParticleType<T extends ParticleOptions> {
    private final ParticleOptions.Deserializer<T> deserializer;

    /**
     * The overrideLimiter flag is dropped here, while Minecraft stores it and returns it from
     * getOverrideLimiter.
     */
    protected ParticleType(boolean overrideLimiter, ParticleOptions.Deserializer<T> deserializer) {
        this.deserializer = deserializer;
    }

    /** Host: reads the options from a command or the network. */
    public ParticleOptions.Deserializer<T> getDeserializer() {
        return deserializer;
    }

    /** codec */
    public abstract Codec<T> m_7652_();
}
