/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.damagesource.DamageSources, only the members the stand-ins call. */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/**
 * A new source per call here; the game reuses one instance each.
 */
public class DamageSources {
    /** magic */
    public DamageSource m_269425_() {
        return new DamageSource("magic", null, null);
    }

    /** wither */
    public DamageSource m_269251_() {
        return new DamageSource("wither", null, null);
    }

    /** lightningBolt */
    public DamageSource m_269548_() {
        return new DamageSource("lightningBolt", null, null);
    }

    /** genericKill (the /kill command) */
    public DamageSource m_287172_() {
        return new DamageSource("genericKill", null, null);
    }

    /** indirectMagic(cause, owner) */
    public DamageSource m_269104_(Entity cause, Entity owner) {
        return new DamageSource("indirectMagic", cause, owner);
    }
}
