/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.network.chat.ComponentContents, the content of one component node (literal text, translation, or nothing). */
package net.minecraft.network.chat;

public interface ComponentContents {
    ComponentContents EMPTY = new ComponentContents() {
        @Override public void appendText(StringBuilder out) {}
        @Override public String toString() { return "empty"; }
    };

    /** Host helper: appends this node's own text (without siblings), translations resolved. */
    void appendText(StringBuilder out);
}
