// Stand-in for Minecraft's StringWidget (written from this project's callers; not the real class).
package net.minecraft.client.gui.components

import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.network.chat.Component

/** A line of text placed as a widget. */
class StringWidget(x: Int, y: Int, width: Int, height: Int, message: Component, private val font: Font) :
    AbstractWidget(x, y, width, height, message) {
    init {
        active = false
    }

    override fun extractWidgetRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partialTick: Float) =
        graphics.centeredText(font, message, x + width / 2, y + (height - 8) / 2, -1)

    override fun updateWidgetNarration(output: NarrationElementOutput) = output.add(message)
}
