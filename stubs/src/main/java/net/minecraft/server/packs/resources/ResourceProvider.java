/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.server.packs.resources.ResourceProvider, only the members this mod and the stand-ins call. */
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    /** getResource: the file from the top-most pack that has it. */
    Optional<Resource> m_213713_(ResourceLocation location);
}
