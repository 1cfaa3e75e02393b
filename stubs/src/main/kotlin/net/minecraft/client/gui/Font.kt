// Stand-in for Minecraft's Font (written from this project's callers; not the real class).
package net.minecraft.client.gui

import net.minecraft.network.chat.Component
import net.minecraft.util.FormattedCharSequence

/** A fixed-width font: every character is 6 pixels wide. */
class Font {
    fun width(text: String): Int = text.length * CHAR_WIDTH

    fun width(text: Component): Int = width(text.string)

    /** Wraps [text] at line breaks and between words so that each line fits [maxWidth]. */
    fun split(text: Component, maxWidth: Int): List<FormattedCharSequence> {
        val perLine = maxOf(1, maxWidth / CHAR_WIDTH)
        val lines = mutableListOf<FormattedCharSequence>()
        for (paragraph in text.string.split('\n')) {
            var line = ""
            for (word in paragraph.split(' ')) {
                val joined = if (line.isEmpty()) word else "$line $word"
                if (joined.length <= perLine || line.isEmpty()) line = joined
                else {
                    lines += FormattedCharSequence(line, text.style)
                    line = word
                }
                while (line.length > perLine) {
                    lines += FormattedCharSequence(line.substring(0, perLine), text.style)
                    line = line.substring(perLine)
                }
            }
            lines += FormattedCharSequence(line, text.style)
        }
        return lines
    }

    private companion object {
        const val CHAR_WIDTH = 6
    }

    val splitter = net.minecraft.client.StringSplitter(this)

    // Older names used by the other-version files
    fun func_238425_b_(text: Component, maxWidth: Int): List<FormattedCharSequence> = split(text, maxWidth)
    fun func_243245_a(text: FormattedCharSequence): Int = width(text.text)
    fun func_238407_a_(graphics: GuiGraphicsExtractor, text: FormattedCharSequence, x: Float, y: Float, color: Int) =
        graphics.text(this, text, x.toInt(), y.toInt(), color)
    fun func_238420_b_(): net.minecraft.client.StringSplitter = splitter
}
