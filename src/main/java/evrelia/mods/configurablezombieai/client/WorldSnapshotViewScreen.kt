/*
 * Shows one snapshot's capture details and twelve of its settings values as read-only text in two
 * columns, with Back and Restore buttons. Restore opens a confirmation dialog. Confirming sends
 * the snapshot id through ClientNetwork and returns to the list screen that opened this one, while
 * cancelling returns here. Back goes to that same list instance, so its page and selection are
 * unchanged.
 */
package evrelia.mods.configurablezombieai.client

import java.util.Locale

import net.minecraft.ChatFormatting
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.screens.ConfirmScreen
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.CommonComponents
import net.minecraft.network.chat.Component

import evrelia.mods.configurablezombieai.config.WorldSettingsSnapshot
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.network.ClientNetwork

internal class WorldSnapshotViewScreen(
    private val parent: WorldSnapshotScreen,
    private val snapshot: WorldSettingsSnapshot,
) : Screen(Component.literal("CZAI Snapshot Details")) {
    override fun init() {
        val buttonWidth = minOf(140, (width - 28) / 2)
        // The two buttons are centred with a 4-pixel gap, using the same layout as the list
        // screen's View and Restore row.
        val primaryX = (width - buttonWidth * 2 - 4) / 2
        addRenderableWidget(
            Button
                .builder(CommonComponents.GUI_BACK) { onClose() }
                .bounds(primaryX, height - 24, buttonWidth, 20)
                .build(),
        )
        addRenderableWidget(
            Button
                .builder(Component.literal("Restore")) { confirmRestore() }
                .bounds(primaryX + buttonWidth + 4, height - 24, buttonWidth, 20)
                .build(),
        )
    }

    /**
     * After a confirmed restore the dialog goes to the list screen; after a cancel it returns to
     * this details screen.
     */
    private fun confirmRestore() {
        minecraft?.let { minecraft ->
            minecraft.czaiSetScreen(
                ConfirmScreen(
                    { restore ->
                        if (restore) {
                            ClientNetwork.restoreWorldSnapshot(snapshot.id)
                        }
                        this@WorldSnapshotViewScreen.minecraft?.let { minecraft ->
                            minecraft.czaiSetScreen(if (restore) parent else this@WorldSnapshotViewScreen)
                        }
                    },
                    Component.literal("Restore this Zombie AI settings snapshot?"),
                    WorldSnapshotScreen.metadata(snapshot),
                ),
            )
        }
    }

    override fun extractRenderState(
        graphics: GuiGraphicsExtractor,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float,
    ) {
        graphics.centeredText(font, title, width / 2, 9, -1)
        // The metadata is wrapped to at most 560 pixels or the window width minus 24. Only the
        // first four wrapped lines are drawn, so when wrapping adds lines the later ones do not
        // appear.
        val metadata = font.split(WorldSnapshotScreen.metadata(snapshot), minOf(560, width - 24))
        metadata.take(4).forEachIndexed { index, line ->
            graphics.centeredText(font, line, width / 2, 28 + index * 11, 0xFFA0A0A0.toInt())
        }
        val lines = settingsLines(snapshot.settings)
        val columnWidth = minOf(280, (width - 30) / 2)
        val firstColumnX = (width - columnWidth * 2 - 8) / 2
        lines.forEachIndexed { index, line ->
            val column = index / 6
            val row = index % 6
            graphics.text(font, line, firstColumnX + column * (columnWidth + 8), 82 + row * 14, 0xFFE0E0E0.toInt())
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick)
    }

    override fun onClose() {
        minecraft?.let { it.czaiSetScreen(parent) }
    }

    override fun isPauseScreen(): Boolean = false

    /**
     * List order sets placement: the first six entries form the left column and the rest form the
     * right.
     */
    private fun settingsLines(settings: ZombieAiSettings): List<Component> =
        listOf(
            setting("Enabled", settings.modEnabled),
            setting("Ignore line of sight", settings.ignoreLineOfSight),
            setting("Prevent despawning", settings.disableZombieDespawn),
            setting("View distance", settings.viewDistance),
            setting("Acquisition variability", settings.acquisitionDistanceVariability),
            setting("Closest chance", "${decimal(settings.acquisitionClosestChancePercent)}%"),
            setting("Target switching", settings.switchEnabled),
            setting("Switch interval", "${settings.switchIntervalTicks} ticks"),
            setting("Switch search radius", settings.switchSearchRadius),
            setting("Proximity bias", settings.switchTargetBias),
            setting("Current-target bias", settings.switchCurrentTargetBias),
            setting("Closer-target bias", settings.switchCloserThanCurrentBias),
        )

    /**
     * Each label is gray and each value white. Doubles are shown with two decimals, and every
     * other value uses toString.
     */
    private fun setting(
        label: String,
        value: Any,
    ): Component =
        Component
            .literal("$label: ")
            .withStyle(ChatFormatting.GRAY)
            .append(Component.literal(if (value is Double) decimal(value) else value.toString()).withStyle(ChatFormatting.WHITE))

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the system locale is.
     */
    private fun decimal(value: Double): String = String.format(Locale.ROOT, "%.2f", value)
}
