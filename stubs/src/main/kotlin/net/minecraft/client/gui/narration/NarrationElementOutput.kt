// Stand-in for Minecraft's NarrationElementOutput (written from this project's callers; not the real class).
package net.minecraft.client.gui.narration

import net.minecraft.network.chat.Component

/** Collects what the narrator says for one element. */
class NarrationElementOutput {
    val parts = mutableListOf<Component>()

    fun add(text: Component) {
        parts += text
    }
}
