// Stand-in for Brigadier's StringArgumentType (written for the stand-in game's own commands; not the real class).
package com.mojang.brigadier.arguments

import com.mojang.brigadier.StringReader
import com.mojang.brigadier.context.CommandContext

class StringArgumentType private constructor() : ArgumentType<String> {
    override fun parse(reader: StringReader): String =
        reader.readUnquotedString().ifEmpty { throw reader.error("Expected string") }

    companion object {
        @JvmStatic
        fun word() = StringArgumentType()

        @JvmStatic
        fun getString(context: CommandContext<*>, name: String): String = context.getArgument(name, String::class.java)
    }
}
