// Stand-in for Minecraft's StringSplitter (written from this project's callers; not the real class).
package net.minecraft.client

import net.minecraft.client.gui.Font
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.Style

/** Wraps a text into lines of at most a width, each line a plain component in the given style. */
class StringSplitter(private val font: Font) {
    fun splitLines(text: Component, maxWidth: Int, style: Style): List<Component> =
        font.split(text, maxWidth).map { Component.literal(it.text).withStyle(style) }

    // Older name used by the other-version files
    fun func_238362_b_(text: Component, maxWidth: Int, style: Style): List<Component> = splitLines(text, maxWidth, style)
}
