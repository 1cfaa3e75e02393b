// Stand-in for Brigadier's BoolArgumentType (written from this project's callers; not the real class).
package com.mojang.brigadier.arguments

import com.mojang.brigadier.StringReader
import com.mojang.brigadier.context.CommandContext

class BoolArgumentType private constructor() : ArgumentType<Boolean> {
    override fun parse(reader: StringReader): Boolean {
        val start = reader.cursor
        // Takes everything up to the next space. Brigadier reads a quoted string or only the
        // characters allowed unquoted.
        return when (val text = reader.readUnquotedString()) {
            "true" -> true
            "false" -> false
            else -> {
                reader.cursor = start
                throw reader.error(if (text.isEmpty()) "Expected bool" else "Invalid bool, expected true or false but found '$text'")
            }
        }
    }

    companion object {
        @JvmStatic
        fun bool() = BoolArgumentType()

        @JvmStatic
        fun getBool(context: CommandContext<*>, name: String): Boolean = context.getArgument(name, Boolean::class.java)
    }
}
