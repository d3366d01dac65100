/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.tags.TagManager, only the folder rule of tags (data/<ns>/tags/<dir>/<path>.json). */
package net.minecraft.tags;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public final class TagManager {
    private TagManager() {}

    /**
     * The game's map also sends blocks, fluids and game events to plural folders; here they get
     * singular ones.
     */
    private static final Map<ResourceKey<? extends Registry<?>>, String> CUSTOM_REGISTRY_DIRECTORIES = Map.of(
            Registries.f_256913_, "tags/items",
            Registries.f_256939_, "tags/entity_types");

    /**
     * getTagDir: "tags/items" and "tags/entity_types" (the old plural folders), "tags/&lt;path&gt;" for
     * other minecraft registries (e.g. tags/mob_effect), and "tags/&lt;ns&gt;/&lt;path&gt;" for a mod's
     * registry, as Forge 47 does.
     */
    public static String m_203918_(ResourceKey<? extends Registry<?>> registry) {
        String custom = CUSTOM_REGISTRY_DIRECTORIES.get(registry);
        if (custom != null) return custom;
        var rl = registry.m_135782_();
        return "minecraft".equals(rl.m_135827_()) ? "tags/" + rl.m_135815_() : "tags/" + rl.m_135827_() + "/" + rl.m_135815_();
    }
}
