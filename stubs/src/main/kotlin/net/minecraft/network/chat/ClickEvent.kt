// Stand-in for Minecraft's ClickEvent (written from this project's callers; not the real class).
package net.minecraft.network.chat

/** What clicking a piece of chat text does. */
sealed interface ClickEvent {
    data class CopyToClipboard(val value: String) : ClickEvent
    data class OpenFile(val path: String) : ClickEvent
}
