/*
 * Runs the supplied callback on any click and draws a one-pixel border around a vertical gradient,
 * with the message wrapped to the row width and centred. The colours are picked on each render
 * from the selected flag first, then hover, so a selected row keeps its selected look while
 * hovered. Text colour likewise prefers selected, then active. Narration uses the default button
 * text.
 */
package evrelia.mods.configurablezombieai.client

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.network.chat.Component
import kotlin.math.max

/** Click-to-select row drawn as a bordered gradient box with wrapped, centred text. */
class LegacyRowButton(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    message: Component,
    private val selected: Boolean,
    private val action: () -> Unit,
) : AbstractWidget(x, y, width, height, message) {

    /**
     * LINE_HEIGHT is the pixel step between wrapped lines. TEXT_PADDING is taken from the height
     * before lines are counted. HORIZONTAL_TEXT_PADDING is applied on both sides of the wrap
     * width.
     */
    companion object {
        private const val LINE_HEIGHT = 9
        private const val TEXT_PADDING = 4
        private const val HORIZONTAL_TEXT_PADDING = 5
    }

    /**
     * Ignores which mouse button was used and the double-click flag.
     */
    override fun onClick(event: MouseButtonEvent, doubleClick: Boolean) {
        action()
    }

    override fun extractWidgetRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partialTick: Float) {
        val hovered = isHovered
        // In each of the three colour choices, selected is checked before hover.
        val border = when {
            selected -> 0xFF39D353.toInt()
            hovered -> 0xFFFFFFFF.toInt()
            else -> 0xFF8A8A8A.toInt()
        }
        val top = when {
            selected -> 0xFF174D2C.toInt()
            hovered -> 0xFF505050.toInt()
            else -> 0xFF383838.toInt()
        }
        val bottomColor = when {
            selected -> 0xFF0D311B.toInt()
            hovered -> 0xFF3E3E3E.toInt()
            else -> 0xFF282828.toInt()
        }
        // The full-size fill becomes a one-pixel frame once the gradient is drawn one pixel inside
        // it.
        graphics.fill(x, y, right, bottom, border)
        graphics.fillGradient(x + 1, y + 1, right - 1, bottom - 1, top, bottomColor)
        val textColor = when {
            selected -> 0xFF55FF55.toInt()
            active -> 0xFFE0E0E0.toInt()
            else -> 0xFFA0A0A0.toInt()
        }
        val font = Minecraft.getInstance().font
        // With a height of 27, (27 - 4) / 9 gives 2 lines. max(1, …) keeps at least one line on
        // very short rows, and wrapped lines past the limit are not drawn.
        val maximumLines = max(1, (height - TEXT_PADDING) / LINE_HEIGHT)
        val lines = font.split(message, width - HORIZONTAL_TEXT_PADDING * 2).take(maximumLines)
        // Two lines in a 27-high row give (27 - 18) / 2 = 4 pixels above the text; the integer
        // division rounds down.
        val textTop = y + (height - lines.size * LINE_HEIGHT) / 2
        lines.forEachIndexed { index, line ->
            graphics.centeredText(font, line, x + width / 2, textTop + index * LINE_HEIGHT, textColor)
        }
    }

    override fun updateWidgetNarration(output: NarrationElementOutput) {
        defaultButtonNarrationText(output)
    }
}
