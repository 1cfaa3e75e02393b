// Stand-in for Minecraft's Tooltip (written from this project's callers; not the real class).
package net.minecraft.client.gui.components

import net.minecraft.network.chat.Component

/** Text shown while hovering a widget. */
class Tooltip private constructor(val message: Component) {
    companion object {
        @JvmStatic
        fun create(message: Component): Tooltip = Tooltip(message)
    }
}
