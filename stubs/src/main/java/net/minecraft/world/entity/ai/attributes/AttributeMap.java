/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.entity.ai.attributes.AttributeMap, only the members this mod, the stand-ins and the console host call. */
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();

    /** Host-only (entity classes and stand-in mods): gives the entity this attribute at its default value. */
    public AttributeInstance register(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    /** hasAttribute */
    public boolean m_22171_(Attribute attribute) {
        return attributes.containsKey(attribute);
    }

    /** getValue */
    public double m_22181_(Attribute attribute) {
        AttributeInstance inst = attributes.get(attribute);
        // The game names the attribute by its registry key; here toString gives the description
        // id.
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return inst.m_22135_();
    }
}
