/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.api.registry.SchoolRegistry, the schools of the eight spells this mod casts. */
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.SchoolType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class SchoolRegistry {
    public static final SchoolType HOLY = school("holy", 1.0, 0.95, 0.5);
    public static final SchoolType ICE = school("ice", 0.5, 0.85, 1.0);
    public static final SchoolType FIRE = school("fire", 1.0, 0.4, 0.1);
    public static final SchoolType LIGHTNING = school("lightning", 0.55, 0.75, 1.0);
    public static final SchoolType NATURE = school("nature", 0.4, 0.8, 0.2);

    private static SchoolType school(String path, double r, double g, double b) {
        return new SchoolType(new ResourceLocation("irons_spellbooks", path), new Vec3(r, g, b));
    }

    private SchoolRegistry() {
    }
}
