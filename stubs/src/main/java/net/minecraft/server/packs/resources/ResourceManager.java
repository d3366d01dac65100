/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.server.packs.resources.ResourceManager, only the members this mod and the stand-ins call. */
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    /** getNamespaces */
    Set<String> m_7187_();

    /** getResourceStack: the file from every pack that has it, bottom pack first. */
    List<Resource> m_213829_(ResourceLocation location);

    /** listResources(path prefix, filter): files under {@code <ns>/<prefix>/}, the top-most pack's copy of each. */
    Map<ResourceLocation, Resource> m_214159_(String prefix, Predicate<ResourceLocation> filter);

    /** listResourceStacks: every pack's copy of each file, bottom pack first. */
    Map<ResourceLocation, List<Resource>> m_214160_(String prefix, Predicate<ResourceLocation> filter);
}
