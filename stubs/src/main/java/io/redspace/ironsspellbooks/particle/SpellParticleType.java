/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): a plain particle type of Iron's (its own options, like vanilla's SimpleParticleType). */
package io.redspace.ironsspellbooks.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.StringReader;
import com.mojang.serialization.Codec;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * A particle type that is its own options: both deserializer methods and the codec's fromJson
 * return the type itself, nothing goes into the network buffer, and the string form is its key in
 * a built-in registry.
 */
public class SpellParticleType extends ParticleType<SpellParticleType> implements ParticleOptions {
    private static final ParticleOptions.Deserializer<SpellParticleType> DESERIALIZER = new ParticleOptions.Deserializer<>() {
        @Override
        public SpellParticleType m_5739_(ParticleType<SpellParticleType> type, StringReader reader) {
            return (SpellParticleType) type;
        }

        @Override
        public SpellParticleType m_6507_(ParticleType<SpellParticleType> type, FriendlyByteBuf buf) {
            return (SpellParticleType) type;
        }
    };

    private final Codec<SpellParticleType> codec = new Codec<>() {
        @Override
        public JsonElement toJson(SpellParticleType value) {
            return new JsonObject();
        }

        @Override
        public SpellParticleType fromJson(JsonElement json) {
            return SpellParticleType.this;
        }
    };

    public SpellParticleType() {
        super(false, DESERIALIZER);
    }

    @Override
    public SpellParticleType m_6012_() {
        return this;
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
    }

    @Override
    public String m_5942_() {
        ResourceLocation id = BuiltInRegistries.f_257034_.m_7981_(this);
        return String.valueOf(id);
    }

    @Override
    public Codec<SpellParticleType> m_7652_() {
        return codec;
    }
}
