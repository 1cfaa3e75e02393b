// Stand-in for Minecraft's ConfirmScreen (written from this project's callers; not the real class).
package net.minecraft.client.gui.screens

import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.Button
import net.minecraft.network.chat.Component

/** Asks a yes/no question and hands the answer to [callback]; Escape answers no. */
open class ConfirmScreen(
    private val callback: (Boolean) -> Unit,
    title: Component,
    private val message: Component,
) : Screen(title) {
    override fun init() {
        addRenderableWidget(Button.builder(Component.literal("Yes")) { callback(true) }
            .bounds(width / 2 - 155, height / 6 + 96, 150, 20).build())
        addRenderableWidget(Button.builder(Component.literal("No")) { callback(false) }
            .bounds(width / 2 + 5, height / 6 + 96, 150, 20).build())
    }

    override fun extractRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partialTick: Float) {
        graphics.centeredText(font, title, width / 2, 70, -1)
        font.split(message, width - 50).forEachIndexed { index, line ->
            graphics.centeredText(font, line, width / 2, 90 + index * 9, -1)
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick)
    }

    override fun onClose() = callback(false)
}
