// Stand-in for Minecraft's EditBox (written from this project's callers; not the real class).
package net.minecraft.client.gui.components

import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.network.chat.Component

/** A one-line text field; its message is its label. Each change of value goes to the responder. */
open class EditBox(
    val font: Font,
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    message: Component,
) : AbstractWidget(x, y, width, height, message) {
    private var maxLength = 32
    private var responder: ((String) -> Unit)? = null
    var hint: Component? = null
        private set

    var value: String = ""
        set(text) {
            val limited = text.take(maxLength)
            // An unchanged value skips the responder, unlike Minecraft's EditBox, which calls it
            // on each set.
            if (field == limited) return
            field = limited
            responder?.invoke(limited)
        }

    fun setMaxLength(length: Int) {
        maxLength = length
        if (value.length > length) value = value.take(length)
    }

    fun setHint(hint: Component) {
        this.hint = hint
    }

    fun setResponder(responder: (String) -> Unit) {
        this.responder = responder
    }

    override fun onClick(event: MouseButtonEvent, doubleClick: Boolean) {
        isFocused = true
    }

    override fun extractWidgetRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Draws no hint on an empty box, unlike Minecraft's EditBox.
        graphics.text(font, Component.literal(value), x + 4, y + (height - 8) / 2, if (active) -0x1f1f20 else -0x8f8f90)
    }

    override fun updateWidgetNarration(output: NarrationElementOutput) {
        output.add(message)
        output.add(Component.literal(value))
    }
}
