/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.api.spells.SchoolType, a school of magic with its targeting colour. */
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class SchoolType {
    private final ResourceLocation id;
    /** Red, green and blue in 0..1. */
    private final Vec3 targetingColor;

    public SchoolType(ResourceLocation id, Vec3 targetingColor) {
        this.id = id;
        this.targetingColor = targetingColor;
    }

    public Vec3 getTargetingColor() {
        return targetingColor;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
