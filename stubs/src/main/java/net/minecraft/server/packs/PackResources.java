/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.server.packs.PackResources, one resource or data pack. */
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources extends AutoCloseable {
    /** packId */
    String m_5542_();

    /** getResource(type, location): null when this pack has no such file. */
    @Nullable
    IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location);

    /** getNamespaces(type) */
    Set<String> m_5698_(PackType type);

    /** Host helper (listResources): every file of this pack under {@code <type>/<namespace>/<prefix>/}, keyed namespace:path. */
    Map<ResourceLocation, IoSupplier<InputStream>> listResources(PackType type, String namespace, String prefix);

    /**
     * Does nothing by default here, whereas in Minecraft close() is abstract, so every pack type
     * supplies its own.
     */
    @Override
    default void close() {}
}
