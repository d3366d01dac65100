/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.IronsSpellbooks, the mod class; constructing it fills the spell, entity and particle registries. */
package io.redspace.ironsspellbooks;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.registries.EntityRegistry;
import io.redspace.ironsspellbooks.registries.ParticleRegistry;

import net.minecraftforge.fml.common.Mod;

@Mod(IronsSpellbooks.MODID)
public class IronsSpellbooks {
    public static final String MODID = "irons_spellbooks";

    public IronsSpellbooks() {
        ParticleRegistry.init();
        EntityRegistry.init();
        SpellRegistry.getEnabledSpells();
    }
}
