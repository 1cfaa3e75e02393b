/*
 * Lists the presets that are not snapshots as paged LegacyRowButton rows, and sends the chosen
 * one's id through ClientNetwork.applyPreset. selectedId and page are fields, so they survive
 * rebuildWidgets. A row click or a page change updates them and rebuilds, which runs init again to
 * lay out the rows with the new highlight. init takes the rows per page from the screen height,
 * clamps the page and moves to the page holding the selection. It also sets the panel geometry
 * that extractRenderState reads to draw the backdrop.
 */
package evrelia.mods.configurablezombieai.client

import net.minecraft.ChatFormatting
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import evrelia.mods.configurablezombieai.network.ClientNetwork
import evrelia.mods.configurablezombieai.network.PresetListEntry
import java.util.UUID
import kotlin.math.max
import kotlin.math.min

class PresetSelectorScreen(
    private val parent: Screen?,
    presets: List<PresetListEntry>,
) : Screen(Component.literal("Apply Zombie AI Preset")) {

    /**
     * Filtered once at construction; all paging and index arithmetic uses this filtered list.
     */
    private val presets = presets.filter { it.snapshot.not() }
    /**
     * Null means nothing is chosen, which disables Override.
     */
    private var selectedId: UUID? = null
    private var page = 0
    private var panelLeft = 0
    private var panelTop = 0
    private var panelWidth = 0
    private var panelHeight = 0

    override fun init() {
        val visibleRows = visibleRows()
        // Ceiling division: 11 presets at 5 rows give (11 + 4) / 5 = 3 pages. An empty list still
        // gives 1 page, so the coerceIn range stays valid.
        val pageCount = max(1, (presets.size + visibleRows - 1) / visibleRows)
        // Needed when a resize lowers the page count below the current page.
        page = page.coerceIn(0, pageCount - 1)
        // The selection decides the page: index 7 with 5 rows gives page 1. An id that is not
        // found leaves page unchanged.
        selectedId?.let { id -> presets.indexOfFirst { it.id == id }.takeIf { it >= 0 }?.let { page = it / visibleRows } }
        panelWidth = min(380, width - 36)
        // 22 pixels above the rows for the title and 36 below them for the buttons; 5 rows give 5
        // × 28 + 58 = 198.
        panelHeight = visibleRows * PRESET_ROW_STRIDE + 58
        panelLeft = (width - panelWidth) / 2
        panelTop = (height - panelHeight) / 2

        val start = page * visibleRows
        val rowWidth = panelWidth - 16
        // min stops at the end of the list, so the last page may hold fewer rows.
        for (index in start until min(start + visibleRows, presets.size)) {
            val preset = presets[index]
            val selected = preset.id == selectedId
            val audit = if (preset.verified) "" else " [unverified]"
            // UUID.toString is always 36 characters, so taking the first 8 cannot go out of range.
            val raw = (if (selected) "> " else "") + preset.name + audit + "  ·  " + preset.id.toString().substring(0, 8)
            val label = Component.literal(raw)
            // withStyle changes the label's own style, which is why its return value need not be
            // kept.
            if (selected) label.withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD)
            addRenderableWidget(
                LegacyRowButton(panelLeft + 8, panelTop + 22 + (index - start) * PRESET_ROW_STRIDE, rowWidth, PRESET_ROW_HEIGHT, label, selected) {
                    selectedId = preset.id
                    rebuildWidgets()
                }.apply {
                    tooltip = Tooltip.create(metadata(preset))
                },
            )
        }

        val buttonY = panelTop + panelHeight - 25
        // Both paging buttons clear the selection. Their active flags below keep page within 0 to
        // pageCount − 1.
        val previous = addRenderableWidget(Button.builder(Component.literal("‹")) {
            page -= 1
            selectedId = null
            rebuildWidgets()
        }.bounds(panelLeft + 8, buttonY, 34, 18).build())
        val next = addRenderableWidget(Button.builder(Component.literal("›")) {
            page += 1
            selectedId = null
            rebuildWidgets()
        }.bounds(panelLeft + 44, buttonY, 34, 18).build())
        previous.active = page > 0
        next.active = page + 1 < pageCount

        val apply = addRenderableWidget(Button.builder(Component.literal("Override")) {
            // Sends nothing without a selection; the button is also disabled in that case.
            selectedId?.let(ClientNetwork::applyPreset)
        }.bounds(panelLeft + panelWidth - 178, buttonY, 92, 18)
            .tooltip(Tooltip.create(Component.literal("Overrides this world's Zombie AI settings. The previous settings are saved as a snapshot.")))
            .build())
        apply.active = selectedId != null
        addRenderableWidget(Button.builder(Component.literal("Cancel")) { onClose() }
            .bounds(panelLeft + panelWidth - 82, buttonY, 74, 18).build())
    }

    override fun extractRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partialTick: Float) {
        // The dimmer, the one-pixel frame and the gradient are drawn before super, so the widgets
        // appear on top of them.
        graphics.fill(0, 0, width, height, 0x88000000.toInt())
        graphics.fill(panelLeft - 1, panelTop - 1, panelLeft + panelWidth + 1, panelTop + panelHeight + 1, 0xFF55AA55.toInt())
        graphics.fillGradient(panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, 0xF01D2B22.toInt(), 0xF00E1712.toInt())
        graphics.centeredText(font, title, width / 2, panelTop + 7, 0xFF55FF55.toInt())
        if (presets.isEmpty()) {
            graphics.centeredText(font, Component.literal("No active presets are available."), width / 2, panelTop + 34, 0xFFA0A0A0.toInt())
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick)
    }

    override fun onClose() {
        minecraft?.czaiSetScreen(parent)
    }

    override fun isPauseScreen(): Boolean = false

    /**
     * (height − 78) / 28 is clamped to between 1 and 5; a height of 150 gives 72 / 28 = 2 rows.
     */
    private fun visibleRows(): Int = max(1, min(5, (height - 78) / PRESET_ROW_STRIDE))

    /**
     * Multi-line tooltip text that states whether the checksum was verified.
     */
    private fun metadata(preset: PresetListEntry): Component =
        Component.literal(
            preset.name +
                "\nUUID: " + preset.id +
                "\nChecksum: " + if (preset.verified) "Verified" else "Could not be verified",
        )

    companion object {
        private const val PRESET_ROW_HEIGHT = 27
        private const val PRESET_ROW_STRIDE = 28
    }
}
