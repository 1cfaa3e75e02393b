// Stand-in for Minecraft's Button (written from this project's callers; not the real class).
package net.minecraft.client.gui.components

import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.network.chat.Component

/** A push button that runs its action when clicked. */
open class Button(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    message: Component,
    private val onPress: OnPress,
) : AbstractWidget(x, y, width, height, message) {
    fun interface OnPress {
        fun onPress(button: Button)
    }

    open fun onPress() = onPress.onPress(this)

    override fun onClick(event: MouseButtonEvent, doubleClick: Boolean) = onPress()

    override fun extractWidgetRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Fills a flat rectangle and draws no label, unlike Minecraft's button, which draws its
        // message on a sprite.
        graphics.fill(x, y, right, bottom, if (active) -0x555556 else -0xaaaaab)
    }

    override fun updateWidgetNarration(output: NarrationElementOutput) = defaultButtonNarrationText(output)

    class Builder(private val message: Component, private val onPress: OnPress) {
        private var x = 0
        private var y = 0
        private var width = 150
        private var height = 20
        private var tooltip: Tooltip? = null

        fun bounds(x: Int, y: Int, width: Int, height: Int): Builder = apply {
            this.x = x
            this.y = y
            this.width = width
            this.height = height
        }

        fun tooltip(tooltip: Tooltip?): Builder = apply { this.tooltip = tooltip }

        fun build(): Button = Button(x, y, width, height, message, onPress).also { it.setTooltip(tooltip) }
    }

    companion object {
        @JvmStatic
        fun builder(message: Component, onPress: OnPress): Builder = Builder(message, onPress)
    }
}
