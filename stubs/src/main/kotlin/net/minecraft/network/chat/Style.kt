// Stand-in for Minecraft's Style (written from this project's callers; not the real class).
package net.minecraft.network.chat

import net.minecraft.ChatFormatting

/** Immutable text style: colour, bold, underline and the click/hover events. */
data class Style(
    val color: ChatFormatting? = null,
    val bold: Boolean = false,
    val underlined: Boolean = false,
    val clickEvent: ClickEvent? = null,
    val hoverEvent: HoverEvent? = null,
) {
    fun withColor(color: ChatFormatting?): Style = copy(color = color)
    fun withBold(bold: Boolean): Style = copy(bold = bold)
    fun withUnderlined(underlined: Boolean): Style = copy(underlined = underlined)
    fun withClickEvent(event: ClickEvent?): Style = copy(clickEvent = event)
    fun withHoverEvent(event: HoverEvent?): Style = copy(hoverEvent = event)

    /** A colour replaces the colour; BOLD sets bold. */
    fun applyFormat(format: ChatFormatting): Style = if (format.isColor) withColor(format) else withBold(true)

    companion object {
        @JvmField val EMPTY = Style()
        // Older name used by the other-version files
        @JvmField val field_240709_b_ = EMPTY
    }

    // Older names used by the other-version files
    fun func_240712_a_(format: ChatFormatting): Style = applyFormat(format)
    fun func_244282_c(underlined: Boolean): Style = withUnderlined(underlined)
    fun func_240715_a_(event: net.minecraft.util.text.event.ClickEvent): Style = withClickEvent(ClickEvent.OpenFile(event.value))
    fun func_240716_a_(event: net.minecraft.util.text.event.HoverEvent): Style = withHoverEvent(HoverEvent.ShowText(event.value))
}
