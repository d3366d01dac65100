/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.server.packs.resources.IoSupplier, opens a pack file. */
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
