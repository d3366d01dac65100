/* Stand-in for Brigadier (a library that cannot be had): com.mojang.brigadier.Message, a text message of a command or an error. */
package com.mojang.brigadier;

public interface Message {
    String getString();
}
