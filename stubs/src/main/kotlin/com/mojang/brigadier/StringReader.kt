// Stand-in for Brigadier's StringReader (written from this project's callers; not the real class).
package com.mojang.brigadier

import com.mojang.brigadier.exceptions.CommandSyntaxException

/** Reads a command line word by word; words are separated by single spaces. */
class StringReader(val string: String) {
    var cursor = 0

    fun canRead(): Boolean = cursor < string.length

    fun peek(): Char = string[cursor]

    fun skip() {
        cursor++
    }

    fun readUnquotedString(): String {
        val start = cursor
        while (canRead() && peek() != ' ') cursor++
        return string.substring(start, cursor)
    }

    fun error(message: String): CommandSyntaxException = CommandSyntaxException(message, string, cursor)
}
