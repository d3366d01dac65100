/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.registries.ParticleRegistry, the particles the stand-in spells send (registered on first use). */
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.particle.SpellParticleType;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class ParticleRegistry {
    public static final SpellParticleType WISP = register("wisp");
    public static final SpellParticleType SNOWFLAKE = register("snowflake");
    public static final SpellParticleType FIRE = register("fire");
    public static final SpellParticleType ELECTRICITY = register("electricity");
    public static final SpellParticleType ACID = register("acid");

    private static SpellParticleType register(String path) {
        SpellParticleType type = new SpellParticleType();
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("irons_spellbooks", path), type);
        return type;
    }

    /** Loads the class (registers the particles). */
    public static void init() {
    }

    private ParticleRegistry() {
    }
}
