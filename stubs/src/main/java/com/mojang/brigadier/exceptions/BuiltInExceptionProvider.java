/* Stand-in for Brigadier (not the library): com.mojang.brigadier.exceptions.BuiltInExceptionProvider, the errors the dispatcher itself raises. */
package com.mojang.brigadier.exceptions;

public interface BuiltInExceptionProvider {
    SimpleCommandExceptionType dispatcherUnknownCommand();

    SimpleCommandExceptionType dispatcherUnknownArgument();

    SimpleCommandExceptionType dispatcherExpectedArgumentSeparator();
}
