// Stand-in for Minecraft's Screen (written from this project's callers; not the real class).
package net.minecraft.client.gui.screens

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier

/** A window content: a title and the widgets its init() adds, laid out in the size the client gives it. */
abstract class Screen(val title: Component) {
    var minecraft: Minecraft? = null
    var width = 0
    var height = 0
    var font = Font()
    private val renderables = mutableListOf<AbstractWidget>()

    /** The widgets in the order they were added. */
    fun children(): List<AbstractWidget> = renderables.toList()

    /** Called by the client when the screen opens: sizes it and builds its widgets. */
    fun init(minecraft: Minecraft, width: Int, height: Int) {
        this.minecraft = minecraft
        this.font = minecraft.font
        this.width = width
        this.height = height
        rebuildWidgets()
    }

    protected open fun init() = func_231160_c_()

    fun rebuildWidgets() {
        renderables.clear()
        init()
    }

    fun <T : AbstractWidget> addRenderableWidget(widget: T): T {
        renderables += widget
        return widget
    }

    /** Draws the widgets; the text they draw is not recorded as the screen's own text. */
    open fun extractRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partialTick: Float) =
        func_230430_a_(graphics, mouseX, mouseY, partialTick)

    // Older names used by the other-version files: their overrides of these run through the current members above.
    protected open fun func_231160_c_() = Unit

    open fun func_230430_a_(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partialTick: Float) {
        val recording = graphics.recording
        graphics.recording = false
        renderables.forEach { it.extractRenderState(graphics, mouseX, mouseY, partialTick) }
        graphics.recording = recording
    }

    open fun onClose() = func_231175_as__()

    open fun isPauseScreen(): Boolean = func_231177_au__()

    open fun func_231175_as__() {
        minecraft?.setScreen(null)
    }

    open fun func_231177_au__(): Boolean = true
    val field_230708_k_: Int get() = width
    val field_230709_l_: Int get() = height
    val field_230712_o_: Font get() = font
    val field_230706_i_: Minecraft? get() = minecraft
    val field_230704_d_: Component get() = title
    fun <T : AbstractWidget> func_230480_a_(widget: T): T = addRenderableWidget(widget)
    fun func_238467_a_(graphics: GuiGraphicsExtractor, x1: Int, y1: Int, x2: Int, y2: Int, color: Int) = graphics.fill(x1, y1, x2, y2, color)
    fun func_238468_a_(graphics: GuiGraphicsExtractor, x1: Int, y1: Int, x2: Int, y2: Int, top: Int, bottom: Int) =
        graphics.fillGradient(x1, y1, x2, y2, top, bottom)
    fun func_238472_a_(graphics: GuiGraphicsExtractor, font: Font, text: Component, x: Int, y: Int, color: Int) =
        graphics.centeredText(font, text, x, y, color)

    companion object {
        @JvmStatic
        fun extractMenuBackgroundTexture(
            graphics: GuiGraphicsExtractor, texture: Identifier, x: Int, y: Int, u: Float, v: Float, width: Int, height: Int,
        ) = graphics.blit(texture, x, y, u, v, width, height)
    }
}
