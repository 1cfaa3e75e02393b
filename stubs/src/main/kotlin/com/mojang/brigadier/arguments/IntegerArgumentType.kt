// Stand-in for Brigadier's IntegerArgumentType (written from this project's callers; not the real class).
package com.mojang.brigadier.arguments

import com.mojang.brigadier.StringReader
import com.mojang.brigadier.context.CommandContext

class IntegerArgumentType private constructor(private val minimum: Int, private val maximum: Int) : ArgumentType<Int> {
    override fun parse(reader: StringReader): Int {
        val start = reader.cursor
        val text = reader.readUnquotedString()
        // The whole word has to be a number, so '5x' fails here. Brigadier reads '5' and reports
        // trailing data.
        val value = text.toIntOrNull() ?: run {
            reader.cursor = start
            throw reader.error(if (text.isEmpty()) "Expected integer" else "Invalid integer '$text'")
        }
        if (value < minimum) { reader.cursor = start; throw reader.error("Integer must not be less than $minimum, found $value") }
        if (value > maximum) { reader.cursor = start; throw reader.error("Integer must not be more than $maximum, found $value") }
        return value
    }

    companion object {
        @JvmStatic
        fun integer(min: Int = Int.MIN_VALUE, max: Int = Int.MAX_VALUE) = IntegerArgumentType(min, max)

        @JvmStatic
        fun getInteger(context: CommandContext<*>, name: String): Int = context.getArgument(name, Int::class.java)
    }
}
