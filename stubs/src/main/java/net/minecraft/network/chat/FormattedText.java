/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.network.chat.FormattedText, only the members this mod and the stand-ins call. */
package net.minecraft.network.chat;

public interface FormattedText {
    /** The plain text, with translations resolved. */
    String getString();

}
