// Stand-in for Minecraft's Commands (written from this project's callers; not the real class).
package net.minecraft.commands

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import java.util.function.Predicate

/** The server's command dispatcher and the helpers command trees are built with. */
class Commands(val selection: CommandSelection) {
    val dispatcher = CommandDispatcher<CommandSourceStack>()

    enum class CommandSelection { ALL, DEDICATED, INTEGRATED }

    companion object {
        const val LEVEL_GAMEMASTERS = 2

        @JvmStatic
        fun literal(name: String): LiteralArgumentBuilder<CommandSourceStack> = LiteralArgumentBuilder.literal(name)

        @JvmStatic
        fun <T> argument(name: String, type: ArgumentType<T>): RequiredArgumentBuilder<CommandSourceStack, T> =
            RequiredArgumentBuilder.argument(name, type)

        @JvmStatic
        fun hasPermission(level: Int): Predicate<CommandSourceStack> = Predicate { it.permissions().level >= level }
    }
}
