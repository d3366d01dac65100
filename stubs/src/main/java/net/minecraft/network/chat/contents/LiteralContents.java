/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.network.chat.contents.LiteralContents, a literal text node. */
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record LiteralContents(String text) implements ComponentContents {
    @Override
    public void appendText(StringBuilder out) {
        out.append(text);
    }

    @Override
    public String toString() {
        return "literal{" + text + "}";
    }
}
