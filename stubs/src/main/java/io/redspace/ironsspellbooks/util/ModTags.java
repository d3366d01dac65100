/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.util.ModTags, the tag this mod reads. */
package io.redspace.ironsspellbooks.util;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;

public final class ModTags {
    /** Harmful effects Cleanse leaves alone. */
    public static final TagKey<MobEffect> CLEANSE_IMMUNE =
            TagKey.m_203882_(Registries.f_256929_, new ResourceLocation("irons_spellbooks", "cleanse_immune"));

    private ModTags() {
    }
}
