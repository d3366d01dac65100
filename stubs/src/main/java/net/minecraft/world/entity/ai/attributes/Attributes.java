/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.entity.ai.attributes.Attributes, the vanilla attributes the stand-ins use (plain names: the mod never names them). */
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attribute MAX_HEALTH = new RangedAttribute("attribute.name.generic.max_health", 20.0, 1.0, 1024.0);
    public static final Attribute MOVEMENT_SPEED = new RangedAttribute("attribute.name.generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute ARMOR = new RangedAttribute("attribute.name.generic.armor", 0.0, 0.0, 30.0);

    private Attributes() {}
}
