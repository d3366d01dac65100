/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): the client particle its providers make for its spell particle types (a sprite particle drifting by the velocity it is given, alive 20 ticks). */
package io.redspace.ironsspellbooks.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;

public class SpellParticle extends TextureSheetParticle {
    SpellParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z);
        this.f_107215_ = xd;
        this.f_107216_ = yd;
        this.f_107217_ = zd;
        this.f_107225_ = 20;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107430_;
    }

    /** One provider per spell particle type, built from the type's sprite set. */
    public static class Provider implements ParticleProvider<SpellParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SpellParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            SpellParticle particle = new SpellParticle(level, x, y, z, xd, yd, zd);
            particle.m_108335_(sprites);
            return particle;
        }
    }
}
