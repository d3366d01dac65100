/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.effect.MobEffectInstance, only the members this mod and the stand-ins call. */
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    /** INFINITE_DURATION */
    public static final int INFINITE_DURATION = -1;

    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    /** getEffect */
    public MobEffect m_19544_() {
        return effect;
    }

    /** getDuration */
    public int m_19557_() {
        return duration;
    }

    /** getAmplifier */
    public int m_19564_() {
        return amplifier;
    }

    /** isAmbient */
    public boolean m_19571_() {
        return ambient;
    }

    /** isInfiniteDuration */
    public boolean m_267577_() {
        return duration == INFINITE_DURATION;
    }

    /** getDescriptionId */
    public String m_19576_() {
        return effect.m_19481_();
    }

    private boolean isShorterDurationThan(MobEffectInstance other) {
        return !m_267577_() && (duration < other.duration || other.m_267577_());
    }

    /**
     * update(other): merges a re-applied instance like Minecraft: a higher amplifier replaces
     * amplifier and duration, the same amplifier extends a shorter duration; ambient, visible and
     * icon follow the newer instance. (The hidden weaker effect Minecraft keeps under a stronger
     * one is not modelled.) Returns whether anything changed.
     */
    public boolean m_19558_(MobEffectInstance other) {
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (isShorterDurationThan(other) && other.amplifier == amplifier) {
            duration = other.duration;
            changed = true;
        }
        if (!other.ambient && ambient || changed) {
            ambient = other.ambient;
            changed = true;
        }
        if (other.visible != visible) {
            visible = other.visible;
            changed = true;
        }
        if (other.showIcon != showIcon) {
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    /**
     * tick(entity, onExpire): applies the effect's tick work and counts the duration down;
     * returns false once the effect has run out.
     */
    public boolean m_19552_(LivingEntity entity, Runnable onExpire) {
        // onExpire is never called here; the game runs it when a hidden weaker effect takes over
        // at zero duration.
        if (m_267577_() || duration > 0) {
            // An infinite effect is checked here with a fixed 1, so a periodic one such as
            // regeneration (1 % 50) never fires; the game passes the entity's tick count.
            if (effect.m_6584_(m_267577_() ? 1 : duration, amplifier)) {
                effect.m_6742_(entity, amplifier);
            }
            if (!m_267577_()) --duration;
        }
        return m_267577_() || duration > 0;
    }

    @Override
    public String toString() {
        String s = m_19576_() + (amplifier > 0 ? " x " + (amplifier + 1) : "") + ", Duration: "
                + (m_267577_() ? "infinite" : String.valueOf(duration));
        if (ambient) s += ", Ambient: true";
        if (!visible) s += ", Particles: false";
        if (!showIcon) s += ", Show Icon: false";
        return s;
    }
}
