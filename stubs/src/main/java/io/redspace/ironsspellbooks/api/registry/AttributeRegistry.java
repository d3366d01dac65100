/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.api.registry.AttributeRegistry, the attributes this mod and the stand-in spells read. */
package io.redspace.ironsspellbooks.api.registry;

import java.util.function.Supplier;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class AttributeRegistry {
    private static final Attribute COOLDOWN = new RangedAttribute("attribute.irons_spellbooks.cooldown_reduction", 1.0, -100.0, 100.0);
    private static final Attribute POWER = new RangedAttribute("attribute.irons_spellbooks.spell_power", 1.0, -100.0, 100.0);

    /** 1.0 = no reduction; an entity without it counts as 1.0. */
    public static final Supplier<Attribute> COOLDOWN_REDUCTION = () -> COOLDOWN;
    /** Multiplies every spell's power; an entity without it counts as 1.0. */
    public static final Supplier<Attribute> SPELL_POWER = () -> POWER;

    private AttributeRegistry() {
    }
}
