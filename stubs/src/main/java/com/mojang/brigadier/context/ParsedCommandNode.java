/* Stand-in for Brigadier (not the library): com.mojang.brigadier.context.ParsedCommandNode. */
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public class ParsedCommandNode<S> {
    /**
     * The body is empty, so node and range are lost. Brigadier keeps them for getNode and
     * getRange.
     */
    public ParsedCommandNode(CommandNode<S> node, StringRange range) {
    }
}
