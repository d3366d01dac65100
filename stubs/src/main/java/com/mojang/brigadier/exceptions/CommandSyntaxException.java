/* Stand-in for Brigadier (not the library): com.mojang.brigadier.exceptions.CommandSyntaxException; getMessage() adds "at position N: ...<--[HERE]" when the input is known. */
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public static final int CONTEXT_AMOUNT = 10;
    public static BuiltInExceptionProvider BUILT_IN_EXCEPTIONS = new BuiltInExceptions();

    private final Message message;
    private final String input;
    private final int cursor;

    /**
     * type is dropped in both constructors, and stack traces are never recorded because
     * writableStackTrace is false. Brigadier keeps type for getType and records traces unless
     * ENABLE_COMMAND_STACK_TRACES is cleared.
     */
    public CommandSyntaxException(CommandExceptionType type, Message message) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = null;
        this.cursor = -1;
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String msg = message.getString();
        String context = getContext();
        if (context != null) msg += " at position " + cursor + ": " + context;
        return msg;
    }

    public Message getRawMessage() {
        return message;
    }

    /** Up to ten characters before the cursor, then {@code <--[HERE]}; null without input. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        StringBuilder builder = new StringBuilder();
        int c = Math.min(input.length(), cursor);
        if (c > CONTEXT_AMOUNT) builder.append("...");
        builder.append(input, Math.max(0, c - CONTEXT_AMOUNT), c);
        builder.append("<--[HERE]");
        return builder.toString();
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
