/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.api.registry.SpellRegistry, the registered spells by id (the eight this mod casts); unknown ids give the none spell. */
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.spells.fire.HeatSurgeSpell;
import io.redspace.ironsspellbooks.spells.holy.CleanseSpell;
import io.redspace.ironsspellbooks.spells.holy.FortifySpell;
import io.redspace.ironsspellbooks.spells.holy.HealingCircleSpell;
import io.redspace.ironsspellbooks.spells.ice.FrostwaveSpell;
import io.redspace.ironsspellbooks.spells.lightning.ShockwaveSpell;
import io.redspace.ironsspellbooks.spells.nature.EarthquakeSpell;
import io.redspace.ironsspellbooks.spells.nature.PoisonSplashSpell;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class SpellRegistry {
    private static final AbstractSpell NONE = new AbstractSpell("none", SchoolRegistry.HOLY, CastType.NONE, 0, 0, 0, 0, 0, 0, 0.0F, 0.0F) {
    };
    private static final Map<ResourceLocation, AbstractSpell> SPELLS = new LinkedHashMap<>();

    public static final AbstractSpell HEALING_CIRCLE = register(new HealingCircleSpell());
    public static final AbstractSpell FORTIFY = register(new FortifySpell());
    public static final AbstractSpell CLEANSE = register(new CleanseSpell());
    public static final AbstractSpell FROSTWAVE = register(new FrostwaveSpell());
    public static final AbstractSpell HEAT_SURGE = register(new HeatSurgeSpell());
    public static final AbstractSpell SHOCKWAVE = register(new ShockwaveSpell());
    public static final AbstractSpell EARTHQUAKE = register(new EarthquakeSpell());
    public static final AbstractSpell POISON_SPLASH = register(new PoisonSplashSpell());

    /**
     * Spells go into a plain map as the class loads, unlike the mod, which registers them through
     * a Forge registry and exposes registry objects; only these eight ids resolve here.
     */
    private static AbstractSpell register(AbstractSpell spell) {
        SPELLS.put(spell.getSpellResource(), spell);
        return spell;
    }

    /** The spell with this id, or {@link #none()}. */
    public static AbstractSpell getSpell(ResourceLocation id) {
        return SPELLS.getOrDefault(id, NONE);
    }

    public static AbstractSpell none() {
        return NONE;
    }

    public static List<AbstractSpell> getEnabledSpells() {
        List<AbstractSpell> out = new ArrayList<>();
        for (AbstractSpell s : SPELLS.values()) if (s.isEnabled()) out.add(s);
        return out;
    }

    private SpellRegistry() {
    }
}
