/* Stand-in for Brigadier (not the library): com.mojang.brigadier.exceptions.CommandExceptionType. */
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
