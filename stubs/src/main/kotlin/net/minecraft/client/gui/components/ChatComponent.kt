// Stand-in for Minecraft's ChatComponent (written from this project's callers; not the real class).
package net.minecraft.client.gui.components

import net.minecraft.network.chat.Component

/** The client's chat: keeps each message and prints it. */
class ChatComponent {
    val messages = mutableListOf<Component>()

    /** Where messages are printed (the stand-in game sets its console). */
    var output: (Component) -> Unit = { println("[Client chat] ${it.string}") }

    fun addClientSystemMessage(message: Component) {
        messages += message
        output(message)
    }

    // Older name used by the other-version files
    fun func_146227_a(message: Component) = addClientSystemMessage(message)
}
