// Stand-in for Fabric API's CommandRegistrationCallback (written from this project's callers; not the real class).
package net.fabricmc.fabric.api.command.v2

import com.mojang.brigadier.CommandDispatcher
import net.fabricmc.fabric.api.event.Event
import net.minecraft.commands.CommandBuildContext
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands

fun interface CommandRegistrationCallback {
    /**
     * registryAccess is nullable in this stub, unlike Fabric API, where the game passes a real
     * CommandBuildContext.
     */
    fun register(
        dispatcher: CommandDispatcher<CommandSourceStack>,
        registryAccess: CommandBuildContext?,
        environment: Commands.CommandSelection,
    )

    companion object {
        @JvmField
        val EVENT = Event<CommandRegistrationCallback> { listeners ->
            CommandRegistrationCallback { d, r, e -> listeners.forEach { it.register(d, r, e) } }
        }
    }
}
