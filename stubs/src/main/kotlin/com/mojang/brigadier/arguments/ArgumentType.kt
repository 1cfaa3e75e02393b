// Stand-in for Brigadier's ArgumentType (written from this project's callers; not the real class).
package com.mojang.brigadier.arguments

import com.mojang.brigadier.StringReader

fun interface ArgumentType<T> {
    /** Parses one word at the reader's cursor; throws CommandSyntaxException on bad input. */
    fun parse(reader: StringReader): T
}
