/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.client.particle.Particle, only the members this mod and the particle engine stand-in use. Ticks like the game (age, gravity, move, friction); no collision, nothing rendered. */
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    /** x, y, z */
    protected double f_107212_, f_107213_, f_107214_;
    /** xd, yd, zd */
    protected double f_107215_, f_107216_, f_107217_;
    /** hasPhysics */
    protected boolean f_107219_ = true;
    /** removed */
    protected boolean f_107220_;
    /** random */
    protected final RandomSource f_107223_ = RandomSource.m_216327_();
    /** age */
    protected int f_107224_;
    /** lifetime */
    protected int f_107225_;
    /** gravity */
    protected float f_107226_;
    /** rCol, gCol, bCol, alpha */
    protected float f_107227_ = 1.0F, f_107228_ = 1.0F, f_107229_ = 1.0F;
    /** friction */
    protected float f_172258_ = 0.98F;

    /** Particle(level, x, y, z): at rest, lifetime 4..43 ticks like the game. */
    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107212_ = x;
        this.f_107213_ = y;
        this.f_107214_ = z;
        this.f_107225_ = (int) (4.0F / (f_107223_.m_188501_() * 0.9F + 0.1F));
    }

    /** tick */
    public void m_5989_() {
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        // The game also saves the previous position each tick and cuts horizontal speed to 70%
        // while the particle is on the ground; neither happens here.
        f_107216_ -= 0.04D * f_107226_;
        m_6257_(f_107215_, f_107216_, f_107217_);
        f_107215_ *= f_172258_;
        f_107216_ *= f_172258_;
        f_107217_ *= f_172258_;
    }

    /** move (no block collision in the stand-in) */
    public void m_6257_(double dx, double dy, double dz) {
        f_107212_ += dx;
        f_107213_ += dy;
        f_107214_ += dz;
    }

    /** setColor */
    public void m_107253_(float r, float g, float b) {
        f_107227_ = r;
        f_107228_ = g;
        f_107229_ = b;
    }

    /** remove */
    public void m_107274_() {
        f_107220_ = true;
    }

    /** isAlive */
    public boolean m_107276_() {
        return !f_107220_;
    }

    /** getRenderType */
    public abstract ParticleRenderType m_7556_();

    /** Host: position, velocity, colour and age for the console. */
    public String describe() {
        return String.format(java.util.Locale.ROOT,
                "%s at (%.2f, %.2f, %.2f) moving (%.2f, %.2f, %.2f) colour (%.2f, %.2f, %.2f) age %d/%d",
                getClass().getSimpleName(), f_107212_, f_107213_, f_107214_, f_107215_, f_107216_, f_107217_,
                f_107227_, f_107228_, f_107229_, f_107224_, f_107225_);
    }

    public double x() { return f_107212_; }
    public double y() { return f_107213_; }
    public float red() { return f_107227_; }
    public float green() { return f_107228_; }
    public float blue() { return f_107229_; }
}
