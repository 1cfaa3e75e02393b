/*
 * Shows a client settings screen where the user edits the mod's audit-logging, preset-transfer and
 * snapshot limits, split across three tabs with a search filter. A config snapshot is read once
 * into mutable fields and a text map, and every list row reads and writes those fields through
 * lambdas or a map key. Tab clicks call rebuildWidgets, which re-runs init and rebuilds the
 * widgets, but the fields keep their edited values. Nothing reaches CzaiModConfig until save,
 * which parses and range-checks the numeric text and builds a new Snapshot. If any check fails,
 * nothing is saved and the screen stays open.
 */
package evrelia.mods.configurablezombieai.client

import kotlin.math.max
import kotlin.math.min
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
import evrelia.mods.configurablezombieai.config.CzaiModConfig

class OperationalConfigScreen(
    private val parent: Screen?,
) : Screen(Component.literal("CZAI Mod Settings")) {
    /**
     * Captured once when the screen is constructed, so rebuilding widgets on a tab switch or
     * resize does not reload values or undo edits.
     */
    private val initial = CzaiModConfig.snapshot()

    /**
     * Held outside the widgets so the selected tab and the search text survive each rebuildWidgets
     * call.
     */
    private var category = Category.LOGGING
    private var search = ""

    private var strategy = initial.loggingStrategy
    private var entryFormat = initial.entryFormat
    private var timeFormat = initial.timeFormat
    private var logCreation = initial.logPresetCreation
    private var logEditing = initial.logPresetEditing
    private var logRenaming = initial.logPresetRenaming
    private var logReordering = initial.logPresetReordering
    private var logTrashing = initial.logPresetTrashing
    private var logRestoring = initial.logPresetRestoring
    private var logDeletion = initial.logPresetDeletion
    private var allowDownloads = initial.allowPresetDownloads
    private var allowUploads = initial.allowPresetUploads

    /**
     * Set when save validation fails and cleared on every tab switch.
     */
    private var error: String? = null

    /**
     * Numeric settings stay as raw text so partly typed or invalid input can sit in the edit boxes
     * until save parses it; each key must match a NumberRow key, because getValue throws on a
     * missing key.
     */
    private val numbers = linkedMapOf(
        "maxLog" to initial.maxLogEntries.toString(),
        "maxPresets" to initial.maxPresets.toString(),
        "downloadsPlayer" to initial.downloadsPerPlayer.toString(),
        "downloadsTotal" to initial.downloadsTotal.toString(),
        "uploadsPlayer" to initial.uploadsPerPlayer.toString(),
        "uploadsTotal" to initial.uploadsTotal.toString(),
        "snapshots" to initial.maxWorldSnapshots.toString(),
    )

    private var settingsList: SettingsList? = null

    override fun init() {
        val margin = 40
        // The form is never narrower than 80 px; a 300 px wide screen gives 300 - 80 = 220.
        val formWidth = max(80, width - margin * 2)

        addRenderableWidget(
            StringWidget(0, 7, width, 20, title, font),
        )

        val tabGap = 2
        // Three tabs share the form width with two 2 px gaps: for 220 px, (220 - 4) / 3 = 72 per
        // tab, and tabsLeft = (300 - 220) / 2 = 40 centres the strip.
        val tabWidth = min(200, (formWidth - tabGap * 2) / 3)
        val tabsLeft = (width - (tabWidth * 3 + tabGap * 2)) / 2
        Category.entries.forEachIndexed { index, value ->
            val button = addRenderableWidget(
                Button.builder(Component.literal(value.label)) {
                    // Clearing the error and rebuilding re-runs init, which disables the new tab's
                    // button and regenerates the rows for that category.
                    category = value
                    error = null
                    rebuildWidgets()
                }.bounds(tabsLeft + index * (tabWidth + tabGap), 43, tabWidth, 20).build(),
            )
            // The active tab's button is disabled to mark the current category.
            button.active = category != value
        }

        val searchWidth = min(500, formWidth - 10)
        val searchBox = EditBox(
            font,
            (width - searchWidth) / 2,
            76,
            searchWidth,
            18,
            Component.literal("Search"),
        ).apply {
            setMaxLength(64)
            // The value is filled in before setResponder, so restoring the previous search after a
            // rebuild does not trigger a list refresh.
            value = search
            setHint(Component.literal("Search..."))
            setResponder {
                search = it
                // Safe-call because settingsList is null until init has created the first list;
                // each keystroke re-filters the current category.
                settingsList?.replaceRows(filteredRows())
            }
        }
        addRenderableWidget(searchBox)

        // The list starts at y = 98 and is at least 24 px tall; a 240 px tall screen gives 240 -
        // 132 = 108.
        settingsList = SettingsList(formWidth, max(24, height - 132), 98).also {
            it.replaceRows(filteredRows())
            addRenderableWidget(it)
        }

        // Three button widths plus margins must fit the screen, capped at 200; on a 300 px wide
        // screen (300 - 62) / 3 = 79, and the two buttons sit 3 px either side of the centre.
        val buttonWidth = min(200, (width - 62) / 3)
        addRenderableWidget(
            Button.builder(CommonComponents.GUI_CANCEL) { onClose() }
                .bounds(width / 2 - buttonWidth - 3, height - 26, buttonWidth, 20)
                .build(),
        )
        addRenderableWidget(
            Button.builder(Component.literal("Save & Quit")) { save() }
                .bounds(width / 2 + 3, height - 26, buttonWidth, 20)
                .build(),
        )
    }

    private fun save() {
        // Any failure here aborts the whole save before CzaiModConfig.save runs: a
        // NumberFormatException from number(), an IllegalArgumentException from require, or
        // anything thrown by the Snapshot constructor.
        val snapshot = try {
            CzaiModConfig.Snapshot(
                loggingStrategy = strategy,
                maxLogEntries = number("maxLog", 1..CzaiModConfig.MAX_LOG_ENTRIES),
                entryFormat = entryFormat.also { require(CzaiModConfig.isValidEntryFormat(it)) },
                timeFormat = timeFormat.also { require(CzaiModConfig.isValidTimeFormat(it)) },
                logPresetCreation = logCreation,
                logPresetEditing = logEditing,
                logPresetRenaming = logRenaming,
                logPresetReordering = logReordering,
                logPresetTrashing = logTrashing,
                logPresetRestoring = logRestoring,
                logPresetDeletion = logDeletion,
                maxPresets = number("maxPresets", 1..CzaiModConfig.MAX_PRESETS),
                allowPresetDownloads = allowDownloads,
                allowPresetUploads = allowUploads,
                downloadsPerPlayer = number("downloadsPlayer", 1..CzaiModConfig.MAX_PRESET_TRANSFERS_PER_MINUTE),
                downloadsTotal = number("downloadsTotal", 1..CzaiModConfig.MAX_PRESET_TRANSFERS_PER_MINUTE),
                uploadsPerPlayer = number("uploadsPlayer", 1..CzaiModConfig.MAX_PRESET_TRANSFERS_PER_MINUTE),
                uploadsTotal = number("uploadsTotal", 1..CzaiModConfig.MAX_PRESET_TRANSFERS_PER_MINUTE),
                maxWorldSnapshots = number("snapshots", 0..CzaiModConfig.MAX_WORLD_SNAPSHOTS),
            )
        } catch (e: Exception) {
            error = "Fix invalid configuration values before saving."
            ClientPresetState.showMessage(Component.literal(error!!), success = false)
            return
        }

        // save returns whether the write worked; on false the screen stays open with the user's
        // edits intact so they can try again.
        val saved = CzaiModConfig.save(snapshot)
        ClientPresetState.showMessage(
            Component.literal(if (saved) "Saved CZAI mod settings." else "Could not save CZAI mod settings."),
            success = saved,
        )
        if (saved) onClose()
    }

    /**
     * Throws on blank, non-numeric or Int-overflowing text through toInt, and on out-of-range
     * values through require; save catches both, so "0" fails the 1-based ranges but passes the
     * snapshots range.
     */
    private fun number(key: String, range: IntRange): Int {
        val value = numbers.getValue(key).toInt()
        require(value in range)
        return value
    }

    /**
     * Matching is a case-insensitive substring test on the trimmed search against each row label
     * only, not its tooltip; whitespace-only search counts as blank and shows every row.
     */
    private fun filteredRows(): List<Row> =
        rows(category).filter { search.isBlank() || it.label.contains(search.trim(), ignoreCase = true) }

    /**
     * Rows are rebuilt on every call; their lambdas capture this screen's fields, so entries write
     * straight into screen state, while NumberRows carry only a key into numbers.
     */
    private fun rows(value: Category): List<Row> = when (value) {
        Category.LOGGING -> listOf(
            ChoiceRow(
                "Logging strategy",
                "Choose where enabled world-setting and preset-lifecycle audit actions are recorded.",
                CzaiModConfig.LoggingStrategy.CONSOLE,
                { strategy },
            ) { strategy = it },
            NumberRow(
                "maxLog",
                "Maximum log entries",
                "Maximum entries retained in logs/configurablezombieai-settings.log.",
                CzaiModConfig.DEFAULT_MAX_LOG_ENTRIES.toString(),
            ),
            TextRow(
                "Log entry format",
                "Required placeholders: %time%, %player%, %changes%. Optional: %scope%, %source%.",
                CzaiModConfig.DEFAULT_ENTRY_FORMAT,
                { entryFormat },
            ) { entryFormat = it },
            TextRow(
                "Time format",
                "Java DateTimeFormatter pattern used to render %time%.",
                CzaiModConfig.DEFAULT_TIME_FORMAT,
                { timeFormat },
            ) { timeFormat = it },
            BooleanRow(
                "Log preset creation",
                "Record preset and snapshot creation.",
                true,
                { logCreation },
            ) { logCreation = it },
            BooleanRow(
                "Log preset value editing",
                "Record changes to values inside presets.",
                true,
                { logEditing },
            ) { logEditing = it },
            BooleanRow(
                "Log preset renaming",
                "Record old and new preset names.",
                true,
                { logRenaming },
            ) { logRenaming = it },
            BooleanRow(
                "Log preset reordering",
                "Record display-order changes.",
                false,
                { logReordering },
            ) { logReordering = it },
            BooleanRow(
                "Log moving presets to Trash",
                "Record moves into Trash.",
                true,
                { logTrashing },
            ) { logTrashing = it },
            BooleanRow(
                "Log restoring presets",
                "Record restores from Trash.",
                true,
                { logRestoring },
            ) { logRestoring = it },
            BooleanRow(
                "Log permanent preset deletion",
                "Record permanent deletion.",
                true,
                { logDeletion },
            ) { logDeletion = it },
        )
        // The transfer-limit defaults are literal strings, and Reset compares text, so "010"
        // counts as changed even though it parses to 10.
        Category.PRESETS -> listOf(
            NumberRow(
                "maxPresets",
                "Maximum saved presets",
                "Maximum ordinary presets stored on this installation.",
                CzaiModConfig.DEFAULT_MAX_PRESETS.toString(),
            ),
            BooleanRow(
                "Allow server preset downloads",
                "Allow operators to copy validated server presets to client storage.",
                true,
                { allowDownloads },
            ) { allowDownloads = it },
            BooleanRow(
                "Allow client preset uploads",
                "Allow operators to upload validated preset values.",
                true,
                { allowUploads },
            ) { allowUploads = it },
            NumberRow(
                "downloadsPlayer",
                "Downloads per player / minute",
                "Rolling per-player download limit.",
                "10",
            ),
            NumberRow(
                "downloadsTotal",
                "Total downloads / minute",
                "Rolling total download limit.",
                "100",
            ),
            NumberRow(
                "uploadsPlayer",
                "Uploads per player / minute",
                "Rolling per-player upload limit.",
                "10",
            ),
            NumberRow(
                "uploadsTotal",
                "Total uploads / minute",
                "Rolling total upload limit.",
                "100",
            ),
        )
        // This is the only range that admits zero (0..MAX_WORLD_SNAPSHOTS), matching the tooltip's
        // note that zero turns off new snapshots.
        Category.SNAPSHOTS -> listOf(
            NumberRow(
                "snapshots",
                "Maximum snapshots per world",
                "Number of displaced live settings snapshots retained per world; zero disables new snapshots.",
                CzaiModConfig.DEFAULT_MAX_WORLD_SNAPSHOTS.toString(),
            ),
        )
    }

    /**
     * Used by both Cancel and Save, so cancelling only leaves the screen: the edited fields were
     * never written to CzaiModConfig. Does nothing if minecraft is null.
     */
    override fun onClose() {
        (minecraft ?: return).czaiSetScreen(parent)
    }

    override fun extractRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partialTick: Float) {
        // The dirt band covers y = 70 to height - 34, since 70 + (height - 104) = height - 34,
        // leaving the title strip and footer outside it.
        extractMenuBackgroundTexture(
            graphics,
            DIRT_BACKGROUND,
            0,
            70,
            0f,
            0f,
            width,
            height - 104,
        )
        // Two 4 px black gradients fade in from the band's top edge and out toward its bottom
        // edge; they are drawn before super so every widget renders on top.
        graphics.fillGradient(0, 70, width, 74, 0xFF000000.toInt(), 0)
        graphics.fillGradient(
            0,
            height - 38,
            width,
            height - 34,
            0,
            0xFF000000.toInt(),
        )
        super.extractRenderState(graphics, mouseX, mouseY, partialTick)
    }

    /**
     * Sealed, so each when over a Row in SettingEntry and isDefault must cover all four kinds,
     * with no else branch.
     */
    private sealed interface Row {
        val label: String
        val tooltip: String
    }

    /**
     * read and write point at one of the screen's Boolean fields; default is what Reset restores
     * and what decides whether Reset is enabled.
     */
    private data class BooleanRow(
        override val label: String,
        override val tooltip: String,
        val default: Boolean,
        val read: () -> Boolean,
        val write: (Boolean) -> Unit,
    ) : Row

    private data class ChoiceRow(
        override val label: String,
        override val tooltip: String,
        val default: CzaiModConfig.LoggingStrategy,
        val read: () -> CzaiModConfig.LoggingStrategy,
        val write: (CzaiModConfig.LoggingStrategy) -> Unit,
    ) : Row

    /**
     * Has no lambdas: its value lives in numbers under key, and default is compared as text.
     */
    private data class NumberRow(
        val key: String,
        override val label: String,
        override val tooltip: String,
        val default: String,
    ) : Row

    private data class TextRow(
        override val label: String,
        override val tooltip: String,
        val default: String,
        val read: () -> String,
        val write: (String) -> Unit,
    ) : Row

    /**
     * One list line: the label on the left and, right-aligned in a 150 px slot, the control plus a
     * Reset button. It is inner so it can reach font, numbers and the shared formatters.
     */
    private inner class SettingEntry(private val row: Row) :
        ContainerObjectSelectionList.Entry<SettingEntry>() {
        /**
         * The control gets 150 - resetWidth - 2 px so the control, a 2 px gap and Reset together
         * fill exactly 150 px.
         */
        private val resetWidth = font.width("Reset") + 6
        private val control: AbstractWidget
        private val reset: Button
        private val widgets: List<AbstractWidget>

        init {
            // The click handlers refer to control and reset before those are assigned; this works
            // because the handlers only run on later clicks, after init has finished.
            control = when (row) {
                is BooleanRow -> Button.builder(yesNo(row.read())) {
                    // Writes the negation and then re-reads the value, so the label and Reset
                    // state reflect the field rather than a local copy.
                    row.write(!row.read())
                    control.message = yesNo(row.read())
                    reset.active = row.read() != row.default
                }.bounds(0, 0, 150 - resetWidth - 2, 20).build()

                is ChoiceRow -> Button.builder(strategyName(row.read())) {
                    val values = CzaiModConfig.LoggingStrategy.entries
                    // Steps to the next enum constant and wraps: with 4 constants, index 3 gives
                    // (3 + 1) % 4 = 0.
                    row.write(values[(values.indexOf(row.read()) + 1) % values.size])
                    control.message = strategyName(row.read())
                    reset.active = row.read() != row.default
                }.bounds(0, 0, 150 - resetWidth - 2, 20).build()

                is NumberRow -> editBox(row.label, numbers.getValue(row.key)) {
                    // Stores the raw text without checks; parsing and range checks happen only in
                    // save.
                    numbers[row.key] = it
                    reset.active = it != row.default
                }

                is TextRow -> editBox(row.label, row.read()) {
                    row.write(it)
                    reset.active = it != row.default
                }
            }
            control.setTooltip(Tooltip.create(Component.literal(row.tooltip)))

            reset = Button.builder(Component.literal("Reset")) {
                when (row) {
                    is BooleanRow -> {
                        row.write(row.default)
                        control.message = yesNo(row.read())
                    }
                    is ChoiceRow -> {
                        row.write(row.default)
                        control.message = strategyName(row.read())
                    }
                    is NumberRow -> (control as EditBox).value = row.default
                    is TextRow -> (control as EditBox).value = row.default
                }
                reset.active = false
            }.bounds(0, 0, resetWidth, 20)
                .tooltip(Tooltip.create(Component.literal("Reset to the default value.")))
                .build()
            // Reset starts disabled when the row already holds its default value.
            reset.active = !isDefault(row)

            widgets = listOf(control, reset)
        }

        /**
         * The responder is attached after the initial value is set, so filling in the box does not
         * write back or touch reset before reset is assigned.
         */
        private fun editBox(label: String, initialValue: String, responder: (String) -> Unit): EditBox =
            EditBox(
                font,
                0,
                0,
                150 - resetWidth - 2,
                20,
                Component.literal(label),
            ).apply {
                setMaxLength(512)
                value = initialValue
                setResponder(responder)
            }

        override fun extractContent(
            graphics: GuiGraphicsExtractor,
            mouseX: Int,
            mouseY: Int,
            hovered: Boolean,
            partialTick: Float,
        ) {
            // Positions are recomputed on every frame because scrolling moves the entry; the
            // control is anchored 150 px from the right edge and Reset sits flush right.
            val y = contentY
            graphics.text(font, Component.literal(row.label), contentX, y + 6, 0xFFFFFFFF.toInt())
            control.setPosition(contentRight - 150, y)
            reset.setPosition(contentRight - resetWidth, y)
            widgets.forEach { it.extractRenderState(graphics, mouseX, mouseY, partialTick) }
        }

        /**
         * Returning both widgets routes clicks, keyboard focus and narration to the control and
         * the Reset button.
         */
        override fun children(): List<GuiEventListener> = widgets
        override fun narratables(): List<NarratableEntry> = widgets
    }

    /**
     * The list spans the full screen width for scrolling, but getRowWidth narrows each entry to
     * the form width; each row is 24 px tall.
     */
    private inner class SettingsList(
        rowWidth: Int,
        listHeight: Int,
        top: Int,
    ) : ContainerObjectSelectionList<SettingEntry>(
        minecraft,
        width,
        listHeight,
        top,
        24,
    ) {
        private val configuredRowWidth = rowWidth

        init {
            // Keeps rows anchored at the top instead of centring a short list in the available
            // height.
            this.centerListVertically = false
        }

        /**
         * Makes new entries, and so new widgets, each time, so controls pick up the current field
         * values after filtering.
         */
        fun replaceRows(rows: List<Row>) = replaceEntries(rows.map(::SettingEntry))

        override fun getRowWidth(): Int = configuredRowWidth

        /**
         * Left empty so the screen's dirt band and gradients show through instead of the list's
         * own background.
         */
        override fun extractListBackground(graphics: GuiGraphicsExtractor) = Unit

        override fun extractListSeparators(graphics: GuiGraphicsExtractor) = Unit
    }

    /**
     * NumberRows are compared as text from numbers, so a value that only differs in formatting
     * counts as non-default.
     */
    private fun isDefault(row: Row): Boolean = when (row) {
        is BooleanRow -> row.read() == row.default
        is ChoiceRow -> row.read() == row.default
        is NumberRow -> numbers[row.key] == row.default
        is TextRow -> row.read() == row.default
    }

    private fun yesNo(value: Boolean): Component =
        if (value) Component.literal("Yes").withStyle(ChatFormatting.GREEN)
        else Component.literal("No").withStyle(ChatFormatting.RED)

    /**
     * The when is exhaustive over the enum, so adding a LoggingStrategy constant will not compile
     * until it has a label here.
     */
    private fun strategyName(value: CzaiModConfig.LoggingStrategy): Component =
        when (value) {
            CzaiModConfig.LoggingStrategy.NONE -> "None"
            CzaiModConfig.LoggingStrategy.CONSOLE -> "Console"
            CzaiModConfig.LoggingStrategy.LOG_FILE -> "Dedicated log file"
            CzaiModConfig.LoggingStrategy.ALL -> "Console and log file"
        }.let(Component::literal)

    private enum class Category(val label: String) {
        LOGGING("Audit Logging"),
        PRESETS("Preset Storage and Transfers"),
        SNAPSHOTS("Per-World Snapshot History"),
    }

    companion object {
        /**
         * Texture tiled behind the list area by extractMenuBackgroundTexture.
         */
        private val DIRT_BACKGROUND: Identifier =
            Identifier.withDefaultNamespace("textures/block/dirt.png")
    }
}
