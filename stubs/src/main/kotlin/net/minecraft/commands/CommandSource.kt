// Stand-in for Minecraft's CommandSource (written from this project's callers; not the real class).
package net.minecraft.commands

import net.minecraft.network.chat.Component

/** Whatever receives the messages of a command: the console or a player. */
interface CommandSource {
    fun sendSystemMessage(message: Component)
}
