/*
 * A zombie AI settings editor screen that holds every edited value in its own fields and rebuilds
 * its widgets from them whenever the layout must change. Boolean settings live in four flags and
 * numeric settings live as raw text in a keyed map, so invalid input can be typed freely and is
 * only checked when Save & Quit or Export calls readSettings. Tabs pick a category, the search box
 * filters that category's rows, and a scrolling list turns each row into a control plus a Reset
 * button. In WORLD mode Save & Quit sends the settings through ClientNetwork; in other modes it
 * passes them to a callback and returns to the parent screen.
 */
package evrelia.mods.configurablezombieai.client

import net.minecraft.ChatFormatting
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.components.ContainerObjectSelectionList
import net.minecraft.client.gui.components.EditBox
import net.minecraft.client.gui.components.StringWidget
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.components.events.GuiEventListener
import net.minecraft.client.gui.narration.NarratableEntry
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.CommonComponents
import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.configui.ConfigUi
import evrelia.mods.configurablezombieai.configui.WorldConfigMode
import evrelia.mods.configurablezombieai.network.ClientNetwork
import kotlin.math.max
import kotlin.math.min

/** Graphical editor for zombie AI settings, used for the current world and for presets. */
class WorldSettingsScreen private constructor(
    private val parent: Screen?,
    initialSettings: ZombieAiSettings,
    private val mode: Mode,
    private val saveConsumer: ((ZombieAiSettings) -> Unit)?,
) : Screen(Component.literal(mode.title)) {
    /**
     * Public entry point: always edits in WORLD mode with no save callback, so Save & Quit goes
     * through ClientNetwork.
     */
    constructor(parent: Screen?, initialSettings: ZombieAiSettings) : this(parent, initialSettings, Mode.WORLD, null)

    /**
     * Normalized once and kept as the baseline that Undo restores, not the defaults.
     */
    private val initial = initialSettings.normalized()
    private var tab = Category.GENERAL
    private var enabled = initial.modEnabled
    private var ignoreSight = initial.ignoreLineOfSight
    private var preventDespawn = initial.disableZombieDespawn
    private var switching = initial.switchEnabled
    private var search = ""
    /**
     * Numeric fields are stored as text so partial input such as "-" or "1." survives rebuilds;
     * the keys must match the NumberRow keys and the lookups in readSettings.
     */
    private val values =
        linkedMapOf(
            "view" to initial.viewDistance.decimal(),
            "variability" to initial.acquisitionDistanceVariability.decimal(),
            "chance" to initial.acquisitionClosestChancePercent.decimal(),
            "interval" to initial.switchIntervalTicks.toString(),
            "radius" to initial.switchSearchRadius.decimal(),
            "proximity" to initial.switchTargetBias.decimal(),
            "current" to initial.switchCurrentTargetBias.decimal(),
            "closer" to initial.switchCloserThanCurrentBias.decimal(),
        )
    /**
     * Set by a failed action and cleared by any edit; init shows it in red above the action row.
     */
    private var error: String? = null
    /**
     * Null until the first init; the search responder uses it to swap rows in place without a full
     * rebuild.
     */
    private var settingsList: SettingsList? = null

    /**
     * Runs again on every rebuildWidgets, so all layout is derived from the current fields; for a
     * 400-wide screen pageWidth is 320 and left is 40.
     */
    override fun init() {
        val pageWidth = max(80, width - 80)
        val left = (width - pageWidth) / 2
        addRenderableWidget(StringWidget(0, 7, width, 20, title, font))
        val tabGap = 2
        // Three tabs with 2 px gaps: at width 400 each tab is min(200, 316 / 3) = 105 wide and the
        // row starts at x = 40.
        val tabWidth = min(200, (pageWidth - tabGap * 2) / 3)
        val tabsLeft = (width - (tabWidth * 3 + tabGap * 2)) / 2
        Category.entries.forEachIndexed { index, category ->
            addRenderableWidget(
                Button.builder(Component.literal(category.label)) {
                    // Changing tab clears the error and rebuilds, so the list is refilled with the
                    // new category's rows.
                    tab = category
                    error = null
                    rebuildWidgets()
                }.bounds(tabsLeft + index * (tabWidth + tabGap), 43, tabWidth, 20).build(),
            ).active = tab != category
        }

        val searchWidth = min(500, pageWidth - 10)
        addRenderableWidget(
            EditBox(font, (width - searchWidth) / 2, 76, searchWidth, 18, Component.literal("Search")).apply {
                setMaxLength(64)
                value = search
                setHint(Component.literal("Search..."))
                // The responder only replaces list rows instead of rebuilding, which keeps this
                // box and its focus in place while typing.
                setResponder { filter ->
                    search = filter
                    settingsList?.replaceRows(filteredRows())
                }
            },
        )
        // The list starts at y 98 and leaves room for the footer, plus the action row when it is
        // shown; its height never drops below 24.
        settingsList =
            addRenderableWidget(
                SettingsList(pageWidth, max(24, height - if (mode.showWorldActions) 156 else 132), 98),
            )
        settingsList?.replaceRows(filteredRows())

        val actionY = height - 52
        if (mode.showWorldActions) {
            val gap = 4
            // Four buttons share pageWidth with three 4 px gaps: 320 wide gives (320 - 12) / 4 =
            // 77 each.
            val buttonWidth = (pageWidth - gap * 3) / 4
            actionButton(left, actionY, buttonWidth, "Undo", "Restore every field to the values received when this editor opened.") {
                restoreInitial()
            }
            actionButton(
                left + buttonWidth + gap,
                actionY,
                buttonWidth,
                "Export",
                "Write these values to a local TOML snapshot.",
            ) { export() }
            actionButton(
                left + (buttonWidth + gap) * 2,
                actionY,
                buttonWidth,
                "Presets",
                "Open the complete preset manager.",
            ) { minecraft?.czaiSetScreen(PresetManagerScreen.create(this, initial)) }
            actionButton(
                left + (buttonWidth + gap) * 3,
                actionY,
                buttonWidth,
                "Snapshots",
                "View and restore this world's settings history.",
            ) { ClientNetwork.requestWorldSnapshots() }
        }
        // Cancel and Save & Quit sit either side of the centre line with a 3 px gap on each side.
        val halfFooter = width / 2
        addRenderableWidget(
            Button.builder(CommonComponents.GUI_CANCEL) { onClose() }
                .bounds(halfFooter - footerButtonWidth() - 3, height - 26, footerButtonWidth(), 20)
                .build(),
        )
        addRenderableWidget(
            Button.builder(Component.literal("Save & Quit")) { save() }
                .bounds(halfFooter + 3, height - 26, footerButtonWidth(), 20)
                .build(),
        )
        // Only present after a failed action, placed 18 px above the action row.
        error?.let {
            addRenderableWidget(
                StringWidget(left, actionY - 18, pageWidth, 16, Component.literal(it).withStyle(ChatFormatting.RED), font),
            )
        }
    }

    private fun actionButton(
        x: Int,
        y: Int,
        width: Int,
        label: String,
        tooltip: String,
        action: () -> Unit,
    ) {
        addRenderableWidget(
            Button.builder(Component.literal(label)) { action() }
                .bounds(x, y, width, 20)
                .tooltip(Tooltip.create(Component.literal(tooltip)))
                .build(),
        )
    }

    /**
     * When parsing fails readSettings has already shown the error, so nothing is saved. WORLD mode
     * keeps this screen open after sending; other modes hand the settings to the callback and then
     * return to the parent.
     */
    private fun save() {
        val updated = readSettings() ?: return
        if (mode == Mode.WORLD) {
            ClientNetwork.saveSettings(updated)
        } else {
            saveConsumer?.invoke(updated)
            minecraft?.czaiSetScreen(parent)
        }
    }

    /**
     * Export uses the same validation as saving; a failure while writing becomes an on-screen
     * error instead of being thrown.
     */
    private fun export() {
        val updated = readSettings() ?: return
        try {
            ClientConfigExport.export(updated)
        } catch (_: Exception) {
            error = "Could not export the configuration snapshot."
            rebuildWidgets()
        }
    }

    /**
     * Builds settings from the current flags and text values. A NumberFormatException from
     * unparsable text and the require check both land in the catch block, so only values that
     * normalized() would leave unchanged are accepted.
     */
    private fun readSettings(): ZombieAiSettings? =
        try {
            ZombieAiSettings(
                modEnabled = enabled,
                ignoreLineOfSight = ignoreSight,
                disableZombieDespawn = preventDespawn,
                viewDistance = values.getValue("view").toDouble(),
                acquisitionDistanceVariability = values.getValue("variability").toDouble(),
                acquisitionClosestChancePercent = values.getValue("chance").toDouble(),
                switchEnabled = switching,
                switchIntervalTicks = values.getValue("interval").toInt(),
                switchSearchRadius = values.getValue("radius").toDouble(),
                switchTargetBias = values.getValue("proximity").toDouble(),
                switchCurrentTargetBias = values.getValue("current").toDouble(),
                switchCloserThanCurrentBias = values.getValue("closer").toDouble(),
            ).also { require(it == it.normalized()) }
        } catch (_: Exception) {
            error = "Fix invalid configuration values before using this action."
            rebuildWidgets()
            null
        }

    /**
     * Resets every field to the baseline captured when the screen opened. The rebuild is needed
     * because existing entries keep their old EditBox text and button labels.
     */
    private fun restoreInitial() {
        enabled = initial.modEnabled
        ignoreSight = initial.ignoreLineOfSight
        preventDespawn = initial.disableZombieDespawn
        switching = initial.switchEnabled
        values["view"] = initial.viewDistance.decimal()
        values["variability"] = initial.acquisitionDistanceVariability.decimal()
        values["chance"] = initial.acquisitionClosestChancePercent.decimal()
        values["interval"] = initial.switchIntervalTicks.toString()
        values["radius"] = initial.switchSearchRadius.decimal()
        values["proximity"] = initial.switchTargetBias.decimal()
        values["current"] = initial.switchCurrentTargetBias.decimal()
        values["closer"] = initial.switchCloserThanCurrentBias.decimal()
        error = null
        rebuildWidgets()
    }

    /**
     * Draws the dirt texture from y 70 down to height - 58, then fades its top and bottom edges
     * before super draws the widgets on top.
     */
    override fun extractRenderState(
        graphics: GuiGraphicsExtractor,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float,
    ) {
        Screen.extractMenuBackgroundTexture(graphics, DIRT_BACKGROUND, 0, 70, 0f, 0f, width, height - 128)
        graphics.fillGradient(0, 70, width, 74, 0xFF000000.toInt(), 0)
        // The bottom fade ends exactly where the textured area stops, at height - 58.
        graphics.fillGradient(0, height - 62, width, height - 58, 0, 0xFF000000.toInt())
        super.extractRenderState(graphics, mouseX, mouseY, partialTick)
    }

    /**
     * Returns to the parent that was passed in, which may be null.
     */
    override fun onClose() {
        minecraft?.czaiSetScreen(parent)
    }

    /**
     * Returning false means the game is not paused while the editor is open.
     */
    override fun isPauseScreen(): Boolean = false

    /**
     * Builds fresh row descriptions on each call. BooleanRow closures read and write this screen's
     * flags directly, and NumberRow keys point into the values map; defaults come from
     * ZombieAiSettings.DEFAULT in display form, which is what Reset restores and compares against.
     */
    private fun rowsFor(category: Category): List<SettingRow> =
        when (category) {
            Category.GENERAL -> listOf(
                BooleanRow(
                    "Mod enabled",
                    "Master switch for every Configurable Zombie AI behavior in this world.",
                    ZombieAiSettings.DEFAULT.modEnabled,
                    { enabled },
                ) { enabled = it },
                BooleanRow(
                    "Ignore line of sight",
                    "Allow zombies to acquire and continue tracking otherwise valid targets through walls.",
                    ZombieAiSettings.DEFAULT.ignoreLineOfSight,
                    { ignoreSight },
                ) { ignoreSight = it },
                BooleanRow(
                    "Prevent zombie despawning",
                    "Prevent ordinary zombies from despawning through vanilla distance rules.",
                    ZombieAiSettings.DEFAULT.disableZombieDespawn,
                    { preventDespawn },
                ) { preventDespawn = it },
                NumberRow(
                    "view",
                    "View distance (blocks)",
                    "Sets zombie follow range and the maximum range used by the line-of-sight override.",
                    ZombieAiSettings.DEFAULT.viewDistance.decimal(),
                ),
            )
            Category.ACQUISITION -> listOf(
                NumberRow(
                    "variability",
                    "Distance variability (blocks)",
                    "Candidates this many blocks farther away than the closest target may enter the initial selection pool.",
                    ZombieAiSettings.DEFAULT.acquisitionDistanceVariability.decimal(),
                ),
                NumberRow(
                    "chance",
                    "Guarantee closest chance (%)",
                    "Chance that acquisition selects among the closest candidates instead of the wider variability pool.",
                    ZombieAiSettings.DEFAULT.acquisitionClosestChancePercent.decimal(),
                ),
            )
            Category.SWITCHING -> listOf(
                BooleanRow(
                    "Target switching enabled",
                    "Periodically let zombies reconsider targets within the current target family.",
                    ZombieAiSettings.DEFAULT.switchEnabled,
                    { switching },
                ) { switching = it },
                NumberRow(
                    "interval",
                    "Switch interval (ticks)",
                    "Number of ticks between target-switching decisions.",
                    ZombieAiSettings.DEFAULT.switchIntervalTicks.toString(),
                ),
                NumberRow(
                    "radius",
                    "Switch search radius (blocks)",
                    "Radius searched for alternative targets during a switching decision.",
                    ZombieAiSettings.DEFAULT.switchSearchRadius.decimal(),
                ),
                NumberRow(
                    "proximity",
                    "Absolute proximity bias",
                    "Positive values favor nearer candidates; negative values favor farther candidates.",
                    ZombieAiSettings.DEFAULT.switchTargetBias.decimal(),
                ),
                NumberRow(
                    "current",
                    "Current-target stickiness",
                    "Positive values reward keeping the current target; negative values encourage switching.",
                    ZombieAiSettings.DEFAULT.switchCurrentTargetBias.decimal(),
                ),
                NumberRow(
                    "closer",
                    "Relative improvement bias",
                    "Positive values reward candidates closer than the current target.",
                    ZombieAiSettings.DEFAULT.switchCloserThanCurrentBias.decimal(),
                ),
            )
        }

    /**
     * Shows Yes in green and No in red; used for the toggle buttons' labels.
     */
    private fun Boolean.onOff(): Component = Component.literal(if (this) "Yes" else "No").withStyle(if (this) ChatFormatting.GREEN else ChatFormatting.RED)

    /**
     * Only the current tab's rows are searched, by case-insensitive substring of the trimmed
     * label. In Switching, "bias" matches the proximity and relative improvement rows but not the
     * stickiness row.
     */
    private fun filteredRows(): List<SettingRow> =
        rowsFor(tab).filter { row ->
            search.isBlank() || row.label.contains(search.trim(), ignoreCase = true)
        }

    /**
     * Each footer button is a third of the width minus margins, capped at 200: at width 400 it is
     * 112.
     */
    private fun footerButtonWidth(): Int = min(200, (width - 62) / 3)

    /**
     * The order of the entries sets the order of the tab buttons from left to right.
     */
    private enum class Category(val label: String) {
        GENERAL("General"),
        ACQUISITION("Target Acquisition"),
        SWITCHING("Target Switching"),
    }

    /**
     * showWorldActions decides whether the Undo/Export/Presets/Snapshots row exists and how tall
     * the list is.
     */
    private enum class Mode(val title: String, val showWorldActions: Boolean) {
        WORLD("Configurable Zombie AI — Current World", true),
        DEFAULT_PRESET("CZAI Default Zombie AI Preset", false),
        PRESET_DRAFT("CZAI New Preset Editor", false),
        EXISTING_PRESET("CZAI Edit Existing Preset Editor", false),
    }

    /**
     * Sealed so the `when` in SettingEntry can cover both row kinds without an else branch.
     */
    private sealed interface SettingRow {
        val label: String
        val tooltip: String
    }

    /**
     * Holds getter and setter closures instead of a value, so toggling writes straight into the
     * screen's flags.
     */
    private data class BooleanRow(
        override val label: String,
        override val tooltip: String,
        val defaultValue: Boolean,
        val read: () -> Boolean,
        val write: (Boolean) -> Unit,
    ) : SettingRow

    /**
     * Holds only a key; the live text is always read from and written to the screen's values map.
     */
    private data class NumberRow(
        val key: String,
        override val label: String,
        override val tooltip: String,
        val defaultValue: String,
    ) : SettingRow

    /**
     * Every entry is 24 px tall and the list spans the full screen width, while each row's content
     * uses rowWidth.
     */
    private inner class SettingsList(
        rowWidth: Int,
        listHeight: Int,
        top: Int,
    ) : ContainerObjectSelectionList<SettingEntry>(
            minecraft,
            this@WorldSettingsScreen.width,
            listHeight,
            top,
            24,
        ) {
        private val configuredRowWidth = rowWidth

        init {
            // Rows are laid out from the top instead of being centred when few rows match the
            // search.
            centerListVertically = false
        }

        fun replaceRows(rows: List<SettingRow>) {
            // Builds new entries every time, so each control picks up the current flag or text
            // when it is created.
            replaceEntries(rows.map { SettingEntry(it) })
        }

        override fun getRowWidth(): Int = configuredRowWidth

        /**
         * Drawing the list background and separators is skipped because the screen paints its own
         * dirt background and fades.
         */
        override fun extractListBackground(graphics: GuiGraphicsExtractor) = Unit

        override fun extractListSeparators(graphics: GuiGraphicsExtractor) = Unit

    }

    private inner class SettingEntry(
        private val row: SettingRow,
    ) : ContainerObjectSelectionList.Entry<SettingEntry>() {
        /**
         * The control and the Reset button together fill 150 px: the control gets 150 - resetWidth
         * - 2, which leaves a 2 px gap.
         */
        private val resetWidth = font.width("Reset") + 6
        private val control: AbstractWidget =
            when (row) {
                is BooleanRow -> {
                    // The click handler refers to control and reset only when the button is
                    // clicked, after both properties have been set.
                    Button.builder(row.read().onOff()) { _ ->
                        row.write(!row.read())
                        error = null
                        control.message = row.read().onOff()
                        // Reset stays enabled only while the flag differs from its default.
                        reset.active = row.read() != row.defaultValue
                    }.bounds(0, 0, 150 - resetWidth - 2, 20)
                        .tooltip(Tooltip.create(Component.literal(row.tooltip)))
                        .build()
                }
                is NumberRow -> {
                    // The responder is attached after the initial text is set and then keeps the
                    // values map and Reset in step with every keystroke.
                    EditBox(font, 0, 0, 150 - resetWidth - 2, 20, Component.literal(row.label)).apply {
                        setMaxLength(24)
                        value = values.getValue(row.key)
                        setResponder { newValue ->
                            values[row.key] = newValue
                            error = null
                            // Text is compared exactly, so "16" against a default of "16.0" still
                            // counts as changed.
                            reset.active = newValue != row.defaultValue
                        }
                        setTooltip(Tooltip.create(Component.literal(row.tooltip)))
                    }
                }
            }
        /**
         * For numeric rows, setting the EditBox value goes through its responder, which also
         * stores the default text in values.
         */
        private val reset: Button =
            Button.builder(Component.literal("Reset")) { _ ->
                when (row) {
                    is BooleanRow -> {
                        row.write(row.defaultValue)
                        control.message = row.read().onOff()
                    }
                    is NumberRow -> (control as EditBox).value = row.defaultValue
                }
                error = null
                // Disabled after a reset because the row now holds its default value.
                reset.active = false
            }.bounds(0, 0, resetWidth, 20)
                .tooltip(Tooltip.create(Component.literal("Reset to the default value.")))
                .build()
        private val widgets: List<AbstractWidget> = listOf(control, reset)

        init {
            // Sets Reset's starting state from the stored value, since neither handler has run
            // yet.
            reset.active =
                when (row) {
                    is BooleanRow -> row.read() != row.defaultValue
                    is NumberRow -> values[row.key] != row.defaultValue
                }
        }

        /**
         * Widgets are repositioned every frame because the list scrolls; the label is drawn at y +
         * 6 to sit level with the 20 px controls.
         */
        override fun extractContent(
            graphics: GuiGraphicsExtractor,
            mouseX: Int,
            mouseY: Int,
            hovered: Boolean,
            partialTick: Float,
        ) {
            val y = contentY
            val controlLeft = contentRight - 150
            // -1 is opaque white as an ARGB int.
            graphics.text(font, Component.literal(row.label), contentX, y + 6, -1)
            control.setPosition(controlLeft, y)
            reset.setPosition(contentRight - resetWidth, y)
            widgets.forEach { it.extractRenderState(graphics, mouseX, mouseY, partialTick) }
        }

        /**
         * Exposing both widgets lets clicks, keys and narration reach the control and the Reset
         * button.
         */
        override fun children(): List<GuiEventListener> = widgets

        override fun narratables(): List<NarratableEntry> = widgets
    }

    companion object {
        /**
         * The vanilla dirt block texture, tiled behind the list area.
         */
        private val DIRT_BACKGROUND: Identifier = Identifier.withDefaultNamespace("textures/block/dirt.png")

        // Whole numbers keep a trailing ".0" so they read as decimals.
        private fun Double.decimal(): String = if (this % 1.0 == 0.0) "${toInt()}.0" else toString()

        /**
         * Delegates to ConfigUi.worldSettings with the live world mode and no save callback.
         */
        fun world(parent: Screen?, settings: ZombieAiSettings): Screen = ConfigUi.worldSettings(parent, settings, WorldConfigMode.LIVE_WORLD)

        /**
         * The three preset factories differ only in the WorldConfigMode they pass and forward the
         * save callback unchanged.
         */
        fun defaultPreset(
            parent: Screen?,
            settings: ZombieAiSettings,
            save: (ZombieAiSettings) -> Unit,
        ): Screen = ConfigUi.worldSettings(parent, settings, WorldConfigMode.DEFAULT_PRESET, save)

        fun presetDraft(parent: Screen?, settings: ZombieAiSettings, save: (ZombieAiSettings) -> Unit): Screen =
            ConfigUi.worldSettings(parent, settings, WorldConfigMode.NEW_PRESET, save)

        fun existingPreset(
            parent: Screen?,
            settings: ZombieAiSettings,
            save: (ZombieAiSettings) -> Unit,
        ): Screen = ConfigUi.worldSettings(parent, settings, WorldConfigMode.EXISTING_PRESET, save)
    }
}
