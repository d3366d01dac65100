/*
 * Carries three colour floats for the aura-note particle and converts them to and from the codec,
 * the command-string reader and the network buffer. All three forms keep the order r, g, b, which
 * the writers below rely on. No clamping happens anywhere, so values outside 0..1 pass through
 * unchanged.
 */
package com.telvovel.effectiveinstruments.particle;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

/** An aura-note particle tinted with one colour; each component runs 0..1. */
public class AuraNoteParticleOptions implements ParticleOptions {
    private final float r;
    private final float g;
    private final float b;

    /** Three floats {@code [r, g, b]}. */
    public static final Codec<AuraNoteParticleOptions> CODEC = Codec.FLOAT.listOf().xmap(
            rgb -> new AuraNoteParticleOptions(rgb.get(0), rgb.get(1), rgb.get(2)),
            o -> List.of(o.r, o.g, o.b));

    @SuppressWarnings("deprecation")
    public static final ParticleOptions.Deserializer<AuraNoteParticleOptions> DESERIALIZER =
            new ParticleOptions.Deserializer<>() {
                // Each expect(' ') requires one space before the next number. A missing space or a
                // non-number throws CommandSyntaxException.
                @Override
                public AuraNoteParticleOptions m_5739_(ParticleType<AuraNoteParticleOptions> type, StringReader reader)
                        throws CommandSyntaxException {
                    // Command form: "<r> <g> <b>" after the particle id.
                    reader.expect(' ');
                    float r = reader.readFloat();
                    reader.expect(' ');
                    float g = reader.readFloat();
                    reader.expect(' ');
                    float b = reader.readFloat();
                    return new AuraNoteParticleOptions(r, g, b);
                }

                @Override
                public AuraNoteParticleOptions m_6507_(ParticleType<AuraNoteParticleOptions> type, FriendlyByteBuf buf) {
                    // Reads in the same order m_7711_ writes, so the two must change together.
                    return new AuraNoteParticleOptions(buf.readFloat(), buf.readFloat(), buf.readFloat());
                }
            };

    public AuraNoteParticleOptions(float r, float g, float b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public float r() { return r; }
    public float g() { return g; }
    public float b() { return b; }

    @Override
    public ParticleType<?> m_6012_() {
        // Reads the registry object, so the particle types must already be registered when this is
        // called.
        return EIParticleTypes.AURA_NOTE.get();
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        // Writes r, g, b in the order that the deserializer's buffer reader expects.
        buf.writeFloat(r);
        buf.writeFloat(g);
        buf.writeFloat(b);
    }

    @Override
    public String m_5942_() {
        // Locale.ROOT keeps a dot as the decimal separator, so the text parses back through
        // readFloat in any locale. Values are rounded to two decimals, so 0.125 is written as
        // 0.13.
        return String.format(Locale.ROOT, "effectiveinstruments:aura_note %.2f %.2f %.2f", r, g, b);
    }
}
