/*
 * Registers one particle type, aura_note, under the mod's namespace through a deferred register.
 * Its codec and deserializer come from AuraNoteParticleOptions, so both classes must agree on the
 * colour format.
 */
package com.telvovel.effectiveinstruments.particle;

import com.mojang.serialization.Codec;

import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's particle types; the mod class registers {@link #PARTICLE_TYPES} on the mod bus. */
public final class EIParticleTypes {
    /**
     * This namespace gives the id effectiveinstruments:aura_note, which matches the text that
     * AuraNoteParticleOptions writes.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "effectiveinstruments");

    /** The tinted note drawn along duet cue lines. */
    public static final RegistryObject<ParticleType<AuraNoteParticleOptions>> AURA_NOTE =
            PARTICLE_TYPES.register("aura_note", () -> new ParticleType<AuraNoteParticleOptions>(false,
                    AuraNoteParticleOptions.DESERIALIZER) {
                // The anonymous subclass supplies the codec, since the constructor takes only the
                // deserializer.
                @Override
                public Codec<AuraNoteParticleOptions> m_7652_() {
                    return AuraNoteParticleOptions.CODEC;
                }
            });

    private EIParticleTypes() {}
}
