// Stand-in for Brigadier's CommandSyntaxException (written from this project's callers; not the real class).
package com.mojang.brigadier.exceptions

class CommandSyntaxException(val rawMessage: String, val input: String, val cursor: Int) : Exception(rawMessage) {
    /** The message followed by the input up to the failing position, as the game shows it. */
    override val message: String
        get() = "$rawMessage at position $cursor: ${input.take(cursor).takeLast(10)}<--[HERE]"
}
