/*
 * Lists a world's settings snapshots, newest first, on pages sized to the window height. Clicking
 * a row records its id in selectedId and rebuilds the widgets. Because init reruns on every
 * rebuild, page and selectedId are the only state carried between layouts. View opens a detail
 * screen for the selected snapshot, and Restore sends its id through ClientNetwork after a
 * confirmation dialog. Closing returns to editorParent, or to a world settings screen built from
 * currentSettings.
 */
package evrelia.mods.configurablezombieai.client

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID

import net.minecraft.ChatFormatting
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.screens.ConfirmScreen
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.CommonComponents
import net.minecraft.network.chat.Component

import evrelia.mods.configurablezombieai.config.WorldSettingsSnapshot
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.network.ClientNetwork

class WorldSnapshotScreen(
    internal val editorParent: Screen?,
    private val currentSettings: ZombieAiSettings,
    snapshots: List<WorldSettingsSnapshot>,
) : Screen(Component.literal("CZAI World Settings Snapshots")) {
    /**
     * Sorting by creation time descending puts the newest snapshot at index 0, so page 0 always
     * starts with the latest capture.
     */
    private val snapshots = snapshots.sortedByDescending { it.createdAtEpochMillis }

    private var page = 0
    private var selectedId: UUID? = null

    override fun init() {
        // The 132 pixels reserved above and below are for the title, the navigation buttons and
        // the bottom buttons. For example, height 260 gives (260 - 132) / 32 = 4 rows, and a very
        // short window still shows one row.
        val visibleCount = maxOf(1, (height - 132) / SNAPSHOT_ROW_STRIDE)
        // This is ceiling division: 9 snapshots at 4 rows give 3 pages. An empty list still counts
        // as one page, so the clamp below always has a valid range.
        val pageCount = maxOf(1, (snapshots.size + visibleCount - 1) / visibleCount)
        // A resize can lower pageCount, so the stored page is clamped before it is used to slice
        // the list.
        page = page.coerceIn(0, pageCount - 1)
        // Keep the selected snapshot on the visible page.
        selectedId?.let { id ->
            snapshots.indexOfFirst { it.id == id }
                .takeIf { it >= 0 }
                ?.let { page = it / visibleCount }
        }
        val rowWidth = minOf(520, width - 20)
        val rowX = (width - rowWidth) / 2
        // Rows start at y 48 and step by 32 with a height of 31, which leaves a one-pixel gap
        // between rows.
        val firstIndex = page * visibleCount
        val endIndex = minOf(firstIndex + visibleCount, snapshots.size)
        (firstIndex until endIndex).forEachIndexed { row, index ->
            val snapshot = snapshots[index]
            val selected = snapshot.id == selectedId
            val label =
                Component.literal(
                    "${if (selected) "> " else ""}${SNAPSHOT_TIME.format(Instant.ofEpochMilli(snapshot.createdAtEpochMillis))} · ${snapshot.actor} · ${snapshot.source}",
                )
            // Only the selected row gets the "> " prefix and the green bold style, so rebuilding
            // after a click moves the highlight.
            if (selected) {
                label.withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD)
            }
            val button =
                LegacyRowButton(rowX, 48 + row * SNAPSHOT_ROW_STRIDE, rowWidth, SNAPSHOT_ROW_HEIGHT, label, selected) {
                    // Selecting a row rebuilds the whole layout, which updates the row highlight
                    // and the active state of View and Restore.
                    selectedId = snapshot.id
                    rebuildWidgets()
                }
            button.setTooltip(Tooltip.create(metadata(snapshot)))
            addRenderableWidget(button)
        }

        val navigationY = 27
        addRenderableWidget(
            Button
                .builder(Component.literal("‹")) {
                    // The selection is cleared when the page changes. Otherwise the next init
                    // would jump straight back to the selected snapshot's page.
                    page--
                    selectedId = null
                    rebuildWidgets()
                }.bounds(width / 2 - 78, navigationY, 36, 18)
                .build(),
        ).active = page > 0
        // This is a disabled button used only as a page label, for example "2 / 3".
        addRenderableWidget(
            Button
                .builder(Component.literal("${page + 1} / $pageCount")) {}
                .bounds(width / 2 - 38, navigationY, 76, 18)
                .build(),
        ).active = false
        addRenderableWidget(
            Button
                .builder(Component.literal("›")) {
                    page++
                    selectedId = null
                    rebuildWidgets()
                }.bounds(width / 2 + 42, navigationY, 36, 18)
                .build(),
        ).active = page + 1 < pageCount

        // This resolves to null when nothing is selected, which keeps View and Restore inactive.
        val selected = snapshots.firstOrNull { it.id == selectedId }
        val primaryWidth = minOf(140, (width - 28) / 2)
        // The two action buttons are centred with a 4-pixel gap between them.
        val primaryX = (width - primaryWidth * 2 - 4) / 2
        addRenderableWidget(
            Button
                .builder(Component.literal("View")) {
                    selected?.let {
                        minecraft?.let { minecraft ->
                            minecraft.czaiSetScreen(WorldSnapshotViewScreen(this, it))
                        }
                    }
                }.bounds(primaryX, height - 50, primaryWidth, 20)
                .build(),
        ).active = selected != null
        addRenderableWidget(
            Button
                .builder(Component.literal("Restore")) { selected?.let(::confirmRestore) }
                .bounds(primaryX + primaryWidth + 4, height - 50, primaryWidth, 20)
                .build(),
        ).active = selected != null
        addRenderableWidget(
            Button
                .builder(CommonComponents.GUI_BACK) { onClose() }
                .bounds(width / 2 - 50, height - 24, 100, 20)
                .build(),
        )
    }

    override fun extractRenderState(
        graphics: GuiGraphicsExtractor,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float,
    ) {
        // The title and the empty-list message are drawn before the superclass call, which draws
        // the widgets on top.
        graphics.centeredText(font, title, width / 2, 9, -1)
        if (snapshots.isEmpty()) {
            graphics.centeredText(
                font,
                Component.literal("No settings changes have been captured in this world yet."),
                width / 2,
                72,
                0xFFA0A0A0.toInt(),
            )
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick)
    }

    /**
     * Both answers in the dialog return to this same instance, so the page and selection are kept.
     * A yes answer sends the restore request before switching back.
     */
    private fun confirmRestore(snapshot: WorldSettingsSnapshot) {
        minecraft?.let { minecraft ->
            minecraft.czaiSetScreen(
                ConfirmScreen(
                    { restore ->
                        if (restore) {
                            ClientNetwork.restoreWorldSnapshot(snapshot.id)
                        }
                        this@WorldSnapshotScreen.minecraft?.let { minecraft ->
                            minecraft.czaiSetScreen(this@WorldSnapshotScreen)
                        }
                    },
                    Component.literal("Restore this Zombie AI settings snapshot?"),
                    metadata(snapshot),
                ),
            )
        }
    }

    override fun onClose() {
        minecraft?.let {
            // With no editor parent, a new world settings screen is built from the settings this
            // screen was opened with.
            val parent = editorParent ?: WorldSettingsScreen.world(null, currentSettings)
            it.czaiSetScreen(parent)
        }
    }

    override fun isPauseScreen(): Boolean = false

    companion object {
        private const val SNAPSHOT_ROW_HEIGHT = 31
        private const val SNAPSHOT_ROW_STRIDE = 32

        /**
         * Times are shown in the client's default time zone, with the zone name appended, so two
         * clients can show different clock times for the same snapshot.
         */
        private val SNAPSHOT_TIME =
            DateTimeFormatter
                .ofPattern("yyyy-MM-dd HH:mm:ss z")
                .withZone(ZoneId.systemDefault())

        /**
         * This four-line text is shared by the row tooltip, both confirmation dialogs and the
         * detail screen header.
         */
        fun metadata(snapshot: WorldSettingsSnapshot): Component =
            Component.literal(
                "Captured: ${SNAPSHOT_TIME.format(Instant.ofEpochMilli(snapshot.createdAtEpochMillis))}\n" +
                    "Player: ${snapshot.actor}\n" +
                    "Change source: ${snapshot.source}\n" +
                    "UUID: ${snapshot.id}",
            )
    }
}
