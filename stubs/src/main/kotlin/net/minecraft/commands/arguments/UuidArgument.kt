// Stand-in for Minecraft's UuidArgument (written from this project's callers; not the real class).
package net.minecraft.commands.arguments

import com.mojang.brigadier.StringReader
import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.context.CommandContext
import java.util.UUID

class UuidArgument private constructor() : ArgumentType<UUID> {
    override fun parse(reader: StringReader): UUID {
        val start = reader.cursor
        // The whole unquoted word must match, so trailing non-hex characters fail; Minecraft's
        // argument reads only the leading hex-and-dash run.
        val text = reader.readUnquotedString()
        if (text.matches(PATTERN)) return UUID.fromString(text)
        reader.cursor = start
        throw reader.error("Invalid UUID")
    }

    companion object {
        private val PATTERN = Regex("[0-9a-fA-F]{1,8}-[0-9a-fA-F]{1,4}-[0-9a-fA-F]{1,4}-[0-9a-fA-F]{1,4}-[0-9a-fA-F]{1,12}")

        @JvmStatic
        fun uuid() = UuidArgument()

        @JvmStatic
        fun getUuid(context: CommandContext<*>, name: String): UUID = context.getArgument(name, UUID::class.java)
    }
}
