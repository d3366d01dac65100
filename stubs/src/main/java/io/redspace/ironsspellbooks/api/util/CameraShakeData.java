/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.api.util.CameraShakeData, a camera shake felt within a radius for a while. */
package io.redspace.ironsspellbooks.api.util;

import net.minecraft.world.phys.Vec3;

public class CameraShakeData {
    public final int duration;
    public final Vec3 origin;
    public final float radius;

    public CameraShakeData(int duration, Vec3 origin, float radius) {
        this.duration = duration;
        this.origin = origin;
        this.radius = radius;
    }

    @Override
    public String toString() {
        return "CameraShake[" + duration + "t at " + origin + " r=" + radius + "]";
    }
}
