// Stand-in for Minecraft's GuiGraphicsExtractor (written from this project's callers; not the real class).
package net.minecraft.client.gui

import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier
import net.minecraft.util.FormattedCharSequence

/** Draws nothing; it records each text it is asked to draw, in order, while [recording] is on. */
class GuiGraphicsExtractor {
    val texts = mutableListOf<String>()
    var recording = true

    fun fill(x1: Int, y1: Int, x2: Int, y2: Int, color: Int) = Unit

    fun fillGradient(x1: Int, y1: Int, x2: Int, y2: Int, top: Int, bottom: Int) = Unit

    fun blit(texture: Identifier, x: Int, y: Int, u: Float, v: Float, width: Int, height: Int) = Unit

    fun text(font: Font, text: Component, x: Int, y: Int, color: Int) = record(text.string)

    fun text(font: Font, text: FormattedCharSequence, x: Int, y: Int, color: Int) = record(text.text)

    fun centeredText(font: Font, text: Component, x: Int, y: Int, color: Int) = record(text.string)

    fun centeredText(font: Font, text: FormattedCharSequence, x: Int, y: Int, color: Int) = record(text.text)

    private fun record(text: String) {
        if (recording && text.isNotEmpty()) texts += text
    }
}
