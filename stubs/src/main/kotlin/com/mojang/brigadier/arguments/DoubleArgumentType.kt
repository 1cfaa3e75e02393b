// Stand-in for Brigadier's DoubleArgumentType (written from this project's callers; not the real class).
package com.mojang.brigadier.arguments

import com.mojang.brigadier.StringReader
import com.mojang.brigadier.context.CommandContext

class DoubleArgumentType private constructor(private val minimum: Double, private val maximum: Double) : ArgumentType<Double> {
    override fun parse(reader: StringReader): Double {
        val start = reader.cursor
        val text = reader.readUnquotedString()
        // The whole word has to be a number, so '1x' fails here. Brigadier reads '1' and reports
        // the 'x' as trailing data.
        val value = text.takeIf { it.matches(Regex("-?[0-9]*\\.?[0-9]+|-?[0-9]+\\.")) }?.toDoubleOrNull() ?: run {
            reader.cursor = start
            throw reader.error(if (text.isEmpty()) "Expected double" else "Invalid double '$text'")
        }
        if (value < minimum) { reader.cursor = start; throw reader.error("Double must not be less than $minimum, found $value") }
        if (value > maximum) { reader.cursor = start; throw reader.error("Double must not be more than $maximum, found $value") }
        return value
    }

    companion object {
        @JvmStatic
        fun doubleArg(min: Double = -Double.MAX_VALUE, max: Double = Double.MAX_VALUE) = DoubleArgumentType(min, max)

        @JvmStatic
        fun getDouble(context: CommandContext<*>, name: String): Double = context.getArgument(name, Double::class.java)
    }
}
