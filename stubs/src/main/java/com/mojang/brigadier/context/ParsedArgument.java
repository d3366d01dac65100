/* Stand-in for Brigadier (not the library): com.mojang.brigadier.context.ParsedArgument. */
package com.mojang.brigadier.context;

public class ParsedArgument<S, T> {
    private final T result;

    /**
     * start and end are dropped here, so there is no getRange. Brigadier keeps them as a
     * StringRange.
     */
    public ParsedArgument(int start, int end, T result) {
        this.result = result;
    }

    public T getResult() { return result; }
}
