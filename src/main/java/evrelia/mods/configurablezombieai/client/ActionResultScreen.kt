/*
 * Shows a modal panel over its parent screen that reports the result of a preset override, sized
 * to the wrapped message and coloured green or red by success. init computes the panel geometry
 * and the wrapped lines that extractRenderState later draws, so drawing relies on init having run
 * for the current window size. When the result allows undo, a second button returns to the parent
 * and calls ClientNetwork.restoreSnapshot.
 */
package evrelia.mods.configurablezombieai.client

import kotlin.math.max
import kotlin.math.min
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.CommonComponents
import net.minecraft.network.chat.Component
import net.minecraft.util.FormattedCharSequence
import evrelia.mods.configurablezombieai.network.ActionResultPayload
import evrelia.mods.configurablezombieai.network.ClientNetwork

class ActionResultScreen(
    private val parent: Screen?,
    private val result: ActionResultPayload
) : Screen(Component.literal(if (result.success) "Preset Override Result" else "Preset Override Failed")) {
    private var panelLeft = 0
    private var panelTop = 0
    private var panelWidth = 0
    private var panelHeight = 0
    private var lines: List<FormattedCharSequence> = emptyList()

    override fun init() {
        // The panel is at most 380 wide and keeps an 18-pixel margin on each side of narrow
        // windows; the message wraps 12 pixels inside each edge.
        panelWidth = min(380, width - 36)
        lines = font.split(Component.literal(result.message), panelWidth - 24)
        // Ten pixels per line plus 62 for title and buttons, never below 94: three lines give 92,
        // so 94 is used, while five lines give 112.
        panelHeight = max(94, 62 + lines.size * 10)
        panelLeft = (width - panelWidth) / 2
        panelTop = (height - panelHeight) / 2
        // Buttons sit 27 pixels above the panel bottom, which leaves 7 pixels below their 20-pixel
        // height.
        val y = panelTop + panelHeight - 27
        if (result.canUndo) {
            addRenderableWidget(
                Button.builder(CommonComponents.GUI_OK) { onClose() }
                    .bounds(panelLeft + panelWidth / 2 - 104, y, 100, 20)
                    .build()
            )
            addRenderableWidget(
                Button.builder(Component.literal("Undo")) {
                    // The parent is restored before the request is sent, so a later result popup
                    // takes the parent as its own parent rather than this panel.
                    minecraft?.czaiSetScreen(parent)
                    ClientNetwork.restoreSnapshot()
                }
                    .bounds(panelLeft + panelWidth / 2 + 4, y, 100, 20)
                    .build()
            )
        } else {
            addRenderableWidget(
                Button.builder(CommonComponents.GUI_OK) { onClose() }
                    .bounds(panelLeft + panelWidth / 2 - 50, y, 100, 20)
                    .build()
            )
        }
    }

    override fun extractRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partialTick: Float) {
        // The parent is drawn first with mouse coordinates of -1, which are off screen, and is
        // then dimmed by the translucent overlay.
        parent?.extractRenderState(graphics, -1, -1, partialTick)
        graphics.fill(0, 0, width, height, 0x77000000)
        val border = if (result.success) 0xFF55CC66.toInt() else 0xFFDD5555.toInt()
        val titleColor = if (result.success) 0xFF55FF55.toInt() else 0xFFFF7777.toInt()
        graphics.fill(panelLeft - 1, panelTop - 1, panelLeft + panelWidth + 1, panelTop + panelHeight + 1, border)
        graphics.fillGradient(panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, 0xFF222A25.toInt(), 0xFF101512.toInt())
        graphics.centeredText(font, title, width / 2, panelTop + 10, titleColor)
        lines.forEachIndexed { index, line ->
            graphics.centeredText(font, line, width / 2, panelTop + 30 + index * 10, 0xFFE0E0E0.toInt())
        }
        // super draws the added buttons after the panel fill, so they appear on top of it.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick)
    }

    override fun onClose() {
        minecraft?.czaiSetScreen(parent)
    }

    override fun isPauseScreen(): Boolean = false
}
