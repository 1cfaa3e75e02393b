// Stand-in for Minecraft's Gui (written from this project's callers; not the real class).
package net.minecraft.client.gui

import net.minecraft.client.gui.components.ChatComponent

/** The in-game overlay; only its chat is used. */
class Gui {
    val chat = ChatComponent()

    // Older name used by the other-version files
    fun func_146158_b(): ChatComponent = chat
}
