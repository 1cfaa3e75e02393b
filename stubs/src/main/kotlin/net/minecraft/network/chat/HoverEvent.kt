// Stand-in for Minecraft's HoverEvent (written from this project's callers; not the real class).
package net.minecraft.network.chat

/** What hovering over a piece of chat text shows. */
sealed interface HoverEvent {
    data class ShowText(val value: Component) : HoverEvent
}
