// Stand-in for Minecraft's AbstractWidget (written from this project's callers; not the real class).
package net.minecraft.client.gui.components

import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.events.GuiEventListener
import net.minecraft.client.gui.narration.NarratableEntry
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.network.chat.Component

/** A rectangle on a screen with a message, an active flag, an optional tooltip and a click action. */
abstract class AbstractWidget(
    var x: Int,
    var y: Int,
    var width: Int,
    var height: Int,
    var message: Component,
) : GuiEventListener, NarratableEntry {
    var active = true
    var visible = true
    override var isFocused = false
    var isHovered = false
        private set

    @get:JvmName("currentTooltip")
    @set:JvmName("changeTooltip")
    var tooltip: Tooltip? = null

    val right: Int get() = x + width
    val bottom: Int get() = y + height

    fun setTooltip(tooltip: Tooltip?) {
        this.tooltip = tooltip
    }

    fun setPosition(x: Int, y: Int) {
        this.x = x
        this.y = y
    }

    /** Runs when the widget is clicked while visible and active. */
    open fun onClick(event: MouseButtonEvent, doubleClick: Boolean) = Unit

    fun extractRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partialTick: Float) {
        if (!visible) return
        isHovered = mouseX >= x && mouseY >= y && mouseX < right && mouseY < bottom
        extractWidgetRenderState(graphics, mouseX, mouseY, partialTick)
    }

    protected abstract fun extractWidgetRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partialTick: Float)

    protected abstract fun updateWidgetNarration(output: NarrationElementOutput)

    protected fun defaultButtonNarrationText(output: NarrationElementOutput) = output.add(message)
}
