// Stand-in for Minecraft's ContainerObjectSelectionList (written from this project's callers; not the real class).
package net.minecraft.client.gui.components

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.events.GuiEventListener
import net.minecraft.client.gui.narration.NarratableEntry
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.network.chat.Component

/** A vertical list of rows, each holding its own widgets; rows are laid out from [top] every [itemHeight] pixels. */
abstract class ContainerObjectSelectionList<E : ContainerObjectSelectionList.Entry<E>>(
    minecraft: Minecraft?,
    width: Int,
    height: Int,
    top: Int,
    private val itemHeight: Int,
) : AbstractWidget(0, top, width, height, Component.empty()) {
    var centerListVertically = true
    private val entries = mutableListOf<E>()

    fun children(): List<E> = entries.toList()

    protected fun replaceEntries(replacement: Collection<E>) {
        entries.clear()
        entries.addAll(replacement)
    }

    open fun getRowWidth(): Int = 220

    protected open fun extractListBackground(graphics: GuiGraphicsExtractor) = graphics.fill(x, y, right, bottom, 0x33000000)

    protected open fun extractListSeparators(graphics: GuiGraphicsExtractor) = graphics.fill(x, y, right, y + 1, -1)

    override fun extractWidgetRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partialTick: Float) {
        extractListBackground(graphics)
        val used = entries.size * itemHeight
        // Rows are never scrolled or clipped: each one is placed and drawn even past the list's
        // bottom, unlike Minecraft's list, which scrolls and clips its rows.
        val first = if (centerListVertically && used < height) y + (height - used) / 2 else y + 4
        entries.forEachIndexed { index, entry ->
            entry.contentX = x + (width - getRowWidth()) / 2
            entry.contentY = first + index * itemHeight
            entry.contentWidth = getRowWidth()
            entry.contentHeight = itemHeight - 4
            val hovered = mouseX >= entry.contentX && mouseX < entry.contentRight &&
                mouseY >= entry.contentY && mouseY < entry.contentY + itemHeight
            entry.extractContent(graphics, mouseX, mouseY, hovered, partialTick)
        }
        extractListSeparators(graphics)
    }

    /**
     * Narrates nothing, whereas Minecraft's list narrates its rows.
     */
    override fun updateWidgetNarration(output: NarrationElementOutput) = Unit

    /** One row; the list sets its content bounds before drawing it. */
    abstract class Entry<E : Entry<E>> : GuiEventListener {
        override var isFocused = false
        var contentX = 0
        var contentY = 0
        var contentWidth = 0
        var contentHeight = 0
        val contentRight: Int get() = contentX + contentWidth

        abstract fun extractContent(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, hovered: Boolean, partialTick: Float)

        abstract fun children(): List<GuiEventListener>

        abstract fun narratables(): List<NarratableEntry>
    }
}
