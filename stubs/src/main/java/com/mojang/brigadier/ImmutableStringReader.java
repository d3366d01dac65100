/* Stand-in for Brigadier (not the library): com.mojang.brigadier.ImmutableStringReader. */
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();
}
