/*
 * Builds the tinted aura-note particle: the provider passes the spawn velocity and the options'
 * colour to the inner particle class and gives it a sprite from the set. The particle keeps that
 * velocity unchanged for a twenty-tick life.
 */
package com.telvovel.effectiveinstruments.client.particle;

import com.telvovel.effectiveinstruments.particle.AuraNoteParticleOptions;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Makes the tinted aura-note particle of duet cues. It moves only by the velocity it is given
 * (no random spread, gravity or friction), so a reduced-motion cue of zero velocity stays put.
 */
@OnlyIn(Dist.CLIENT)
public class AuraNoteParticleProvider implements ParticleProvider<AuraNoteParticleOptions> {
    private final SpriteSet sprites;

    public AuraNoteParticleProvider(SpriteSet sprites) {
        this.sprites = sprites;
    }

    @Override
    public Particle m_6966_(AuraNoteParticleOptions options, ClientLevel level, double x, double y, double z,
                            double xd, double yd, double zd) {
        // Velocity comes straight from the spawn call; a zero velocity leaves the particle at its
        // spawn point.
        AuraNoteParticle particle = new AuraNoteParticle(level, x, y, z, xd, yd, zd, options);
        // The sprite is set from the provider's set before the particle is returned.
        particle.m_108335_(sprites);
        return particle;
    }

    @OnlyIn(Dist.CLIENT)
    static final class AuraNoteParticle extends TextureSheetParticle {
        AuraNoteParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                         AuraNoteParticleOptions options) {
            // The position-only constructor adds no random motion of its own.
            super(level, x, y, z);
            this.f_107215_ = xd;
            this.f_107216_ = yd;
            this.f_107217_ = zd;
            // Together with the next two settings this keeps the given velocity the same from tick
            // to tick: no friction and no gravity, as the class note says.
            this.f_172258_ = 1.0F;
            this.f_107226_ = 0.0F;
            this.f_107219_ = false;
            // Short-lived like a vanilla note, a little larger.
            this.f_107225_ = 20;
            this.f_107663_ *= 1.5F;
            // The tint comes from the options' r, g and b values.
            m_107253_(options.r(), options.g(), options.b());
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107430_;
        }
    }
}
