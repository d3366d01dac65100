/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.entity.ai.attributes.AttributeInstance (base value only, no modifiers), only the members the stand-ins call. */
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.m_22082_();
    }

    /** setBaseValue */
    public void m_22100_(double value) {
        this.baseValue = value;
    }

    /** getValue */
    public double m_22135_() {
        // The game applies modifiers before clamping; here only the base is clamped.
        return attribute.m_6740_(baseValue);
    }
}
