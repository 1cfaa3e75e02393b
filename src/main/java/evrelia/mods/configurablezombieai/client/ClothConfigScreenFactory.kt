/*
 * Builds Cloth Config editor screens for ZombieAiSettings in four modes: editing the live world
 * settings, the default preset, a new preset draft, or an existing preset. The private create lays
 * out three categories of fields, each seeded from the normalized starting settings and bounded by
 * ZombieAiSettings limits, then collects the fields into an EntrySet. EditorScreen's saving
 * runnable calls persist, which uses the mode to choose where the values go: a network request,
 * the caller's consumer, or the default-preset store. Every save path first checks
 * EntrySet.hasErrors and only then calls EntrySet.read to rebuild and normalize the settings. Only
 * the WORLD mode adds an extra row of action buttons.
 */
package evrelia.mods.configurablezombieai.client

import kotlin.math.max
import kotlin.math.min
import me.shedaniel.clothconfig2.api.ConfigBuilder
import me.shedaniel.clothconfig2.api.ConfigCategory
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder
import me.shedaniel.clothconfig2.gui.ClothConfigScreen
import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry
import me.shedaniel.clothconfig2.gui.entries.DoubleListEntry
import me.shedaniel.clothconfig2.gui.entries.IntegerListEntry
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screen.Screen
import net.minecraft.client.gui.widget.button.Button
import net.minecraft.util.ResourceLocation
import net.minecraft.util.text.ITextComponent
import net.minecraft.util.text.StringTextComponent
import net.minecraft.util.text.Style
import net.minecraft.util.text.TranslationTextComponent
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.api.distmarker.OnlyIn
import evrelia.mods.configurablezombieai.config.ZombieAiDefaultConfigs
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.network.ConfigAction
import evrelia.mods.configurablezombieai.network.ClientNetwork

@OnlyIn(Dist.CLIENT)
object ClothConfigScreenFactory {
    /**
     * Prefix for every translation key built by text.
     */
    private const val PREFIX = "configurablezombieai.config."

    /**
     * Opens the editor in WORLD mode, where saving sends the values as an APPLY_TO_WORLD request.
     */
    fun create(parent: Screen?, initialSettings: ZombieAiSettings): Screen {
        return create(parent, initialSettings, EditorMode.WORLD, null)
    }

    /**
     * Opens the editor on the current stored defaults, and saving writes them back through
     * ZombieAiDefaultConfigs.saveDefaults.
     */
    fun createDefaultPreset(parent: Screen?): Screen {
        return create(parent, ZombieAiDefaultConfigs.defaults(), EditorMode.DEFAULT_PRESET, null)
    }

    /**
     * Saving hands the field values to saveConsumer; it is not called at all while any field
     * reports an error.
     */
    fun createPresetDraft(
            parent: Screen?,
            initialSettings: ZombieAiSettings,
            saveConsumer: (ZombieAiSettings) -> Unit
    ): Screen {
        return create(parent, initialSettings, EditorMode.PRESET_DRAFT, saveConsumer)
    }

    /**
     * Same save path as createPresetDraft; only the title key differs.
     */
    fun createExistingPresetEditor(
            parent: Screen?,
            initialSettings: ZombieAiSettings,
            saveConsumer: (ZombieAiSettings) -> Unit
    ): Screen {
        return create(parent, initialSettings, EditorMode.EXISTING_PRESET, saveConsumer)
    }

    private fun create(
            parent: Screen?,
            initialSettings: ZombieAiSettings,
            mode: EditorMode,
            draftSaveConsumer: ((ZombieAiSettings) -> Unit)?
    ): Screen {
        // The normalized settings both fill the fields and are kept as the screen's initial value,
        // which undo and the preset manager button reuse.
        val initial = initialSettings.normalized()
        // builder.build() is never called; the builder only supplies categories and the entry
        // builder, and the screen is constructed directly further down.
        val builder = ConfigBuilder.create()
        val entries = builder.entryBuilder()
        // mutableMapOf keeps insertion order, so the categories reach the screen as general,
        // acquisition, switching.
        val categories = mutableMapOf<ITextComponent, ConfigCategory>()

        val generalTitle = text("category.general")
        val general = builder.getOrCreateCategory(generalTitle)
        categories[generalTitle] = general
        // Entries are read back through EntrySet, so the per-entry save consumers do nothing.
        val modEnabled = entries.startBooleanToggle(text("enabled"), initial.modEnabled)
                .setDefaultValue(ZombieAiSettings.DEFAULT.modEnabled)
                .setTooltip(*wrappedTooltip("enabled.tooltip"))
                .setSaveConsumer {}
                .build()
        val ignoreLineOfSight =
                entries.startBooleanToggle(text("ignore_line_of_sight"), initial.ignoreLineOfSight)
                        .setDefaultValue(ZombieAiSettings.DEFAULT.ignoreLineOfSight)
                        .setTooltip(*wrappedTooltip("ignore_line_of_sight.tooltip"))
                        .setSaveConsumer {}
                        .build()
        val disableZombieDespawn =
                entries.startBooleanToggle(
                                text("disable_zombie_despawn"),
                                initial.disableZombieDespawn
                        )
                        .setDefaultValue(ZombieAiSettings.DEFAULT.disableZombieDespawn)
                        .setTooltip(*wrappedTooltip("disable_zombie_despawn.tooltip"))
                        .setSaveConsumer {}
                        .build()
        val viewDistance =
                entries.startDoubleField(text("view_distance"), initial.viewDistance)
                        .setDefaultValue(ZombieAiSettings.DEFAULT.viewDistance)
                        .setMin(ZombieAiSettings.MIN_DISTANCE)
                        .setMax(ZombieAiSettings.MAX_DISTANCE)
                        .setTooltip(*wrappedTooltip("view_distance.tooltip"))
                        .setSaveConsumer {}
                        .build()
        general.addEntry(modEnabled)
        general.addEntry(ignoreLineOfSight)
        general.addEntry(disableZombieDespawn)
        general.addEntry(viewDistance)

        val acquisitionTitle = text("category.acquisition")
        val acquisition = builder.getOrCreateCategory(acquisitionTitle)
        categories[acquisitionTitle] = acquisition
        // The lower bound is 0.0 rather than MIN_DISTANCE, so zero variability is allowed.
        val acquisitionDistanceVariability =
                entries.startDoubleField(
                                text("acquisition_distance_variability"),
                                initial.acquisitionDistanceVariability
                        )
                        .setDefaultValue(ZombieAiSettings.DEFAULT.acquisitionDistanceVariability)
                        .setMin(0.0)
                        .setMax(ZombieAiSettings.MAX_DISTANCE)
                        .setTooltip(*wrappedTooltip("acquisition_distance_variability.tooltip"))
                        .setSaveConsumer {}
                        .build()
        // Bounded to 0..100 because this value is a percentage.
        val acquisitionClosestChancePercent =
                entries.startDoubleField(
                                text("acquisition_closest_chance_percent"),
                                initial.acquisitionClosestChancePercent
                        )
                        .setDefaultValue(ZombieAiSettings.DEFAULT.acquisitionClosestChancePercent)
                        .setMin(0.0)
                        .setMax(100.0)
                        .setTooltip(*wrappedTooltip("acquisition_closest_chance_percent.tooltip"))
                        .setSaveConsumer {}
                        .build()
        acquisition.addEntry(acquisitionDistanceVariability)
        acquisition.addEntry(acquisitionClosestChancePercent)

        val switchingTitle = text("category.switching")
        val switching = builder.getOrCreateCategory(switchingTitle)
        categories[switchingTitle] = switching
        val switchEnabled =
                entries.startBooleanToggle(text("switch_enabled"), initial.switchEnabled)
                        .setDefaultValue(ZombieAiSettings.DEFAULT.switchEnabled)
                        .setTooltip(*wrappedTooltip("switch_enabled.tooltip"))
                        .setSaveConsumer {}
                        .build()
        // The only integer field; hasErrors checks it separately from the double fields.
        val switchIntervalTicks =
                entries.startIntField(text("switch_interval_ticks"), initial.switchIntervalTicks)
                        .setDefaultValue(ZombieAiSettings.DEFAULT.switchIntervalTicks)
                        .setMin(ZombieAiSettings.MIN_SWITCH_INTERVAL)
                        .setMax(ZombieAiSettings.MAX_SWITCH_INTERVAL)
                        .setTooltip(*wrappedTooltip("switch_interval_ticks.tooltip"))
                        .setSaveConsumer {}
                        .build()
        val switchSearchRadius =
                entries.startDoubleField(text("switch_search_radius"), initial.switchSearchRadius)
                        .setDefaultValue(ZombieAiSettings.DEFAULT.switchSearchRadius)
                        .setMin(ZombieAiSettings.MIN_DISTANCE)
                        .setMax(ZombieAiSettings.MAX_DISTANCE)
                        .setTooltip(*wrappedTooltip("switch_search_radius.tooltip"))
                        .setSaveConsumer {}
                        .build()
        // The three bias fields share one range, MIN_BIAS..MAX_BIAS, through biasEntry.
        val switchTargetBias =
                biasEntry(
                        entries,
                        "switch_target_bias",
                        initial.switchTargetBias,
                        ZombieAiSettings.DEFAULT.switchTargetBias
                )
        val switchCurrentTargetBias =
                biasEntry(
                        entries,
                        "switch_current_target_bias",
                        initial.switchCurrentTargetBias,
                        ZombieAiSettings.DEFAULT.switchCurrentTargetBias
                )
        val switchCloserThanCurrentBias =
                biasEntry(
                        entries,
                        "switch_closer_than_current_bias",
                        initial.switchCloserThanCurrentBias,
                        ZombieAiSettings.DEFAULT.switchCloserThanCurrentBias
                )
        // Entries are shown in the order they are added to the category.
        switching.addEntry(switchEnabled)
        switching.addEntry(switchIntervalTicks)
        switching.addEntry(switchSearchRadius)
        switching.addEntry(switchTargetBias)
        switching.addEntry(switchCurrentTargetBias)
        switching.addEntry(switchCloserThanCurrentBias)

        // The booleans, doubles and the int are passed by position, so swapping two fields of the
        // same type here would still compile.
        val entrySet =
                EntrySet(
                        modEnabled,
                        ignoreLineOfSight,
                        disableZombieDespawn,
                        viewDistance,
                        acquisitionDistanceVariability,
                        acquisitionClosestChancePercent,
                        switchEnabled,
                        switchIntervalTicks,
                        switchSearchRadius,
                        switchTargetBias,
                        switchCurrentTargetBias,
                        switchCloserThanCurrentBias
                )
        // The four-argument create always reaches this constructor, so every factory method
        // produces an EditorScreen.
        val screen = EditorScreen(parent, categories, entrySet, initial, mode, draftSaveConsumer)
        screen.setAlwaysShowTabs(true)
        screen.setConfirmSave(false)
        // Set after construction because the runnable has to capture the screen instance itself.
        screen.setSavingRunnable { screen.persist() }
        return screen
    }

    /**
     * Builds a double field with the shared bias range; the tooltip key is the entry key plus
     * ".tooltip".
     */
    private fun biasEntry(
            entries: ConfigEntryBuilder,
            key: String,
            current: Double,
            defaultValue: Double
    ): DoubleListEntry =
            entries.startDoubleField(text(key), current)
                    .setDefaultValue(defaultValue)
                    .setMin(ZombieAiSettings.MIN_BIAS)
                    .setMax(ZombieAiSettings.MAX_BIAS)
                    .setTooltip(*wrappedTooltip("$key.tooltip"))
                    .setSaveConsumer {}
                    .build()

    /**
     * For example, "enabled" becomes the key "configurablezombieai.config.enabled".
     */
    private fun text(suffix: String): TranslationTextComponent =
            TranslationTextComponent(PREFIX + suffix)

    // Splits a tooltip into lines sized to half the current screen width, clamped to 120..280.
    private fun wrappedTooltip(suffix: String): Array<ITextComponent> {
        // The width is read when the entry is built, so resizing later does not re-wrap tooltips
        // that already exist.
        val minecraft = Minecraft.func_71410_x()
        // Falls back to 320 when field_71462_r is null.
        val screenWidth = minecraft.field_71462_r?.field_230708_k_ ?: 320
        // Worked example: a width of 320 gives (320 - 40) / 2 = 140, which stays as is; 854 gives
        // 407, which is clamped to 280; 200 gives 80, which is raised to 120.
        val wrapWidth = max(120, min(280, (screenWidth - 40) / 2))
        // Each wrapped line is rebuilt as a StringTextComponent from its plain string, so every
        // tooltip line is a separate component.
        return minecraft.field_71466_p
                .func_238420_b_()
                .func_238362_b_(text(suffix), wrapWidth, Style.field_240709_b_)
                .map<_, ITextComponent> { StringTextComponent(it.string) }
                .toTypedArray()
    }

    /**
     * titleKey is appended to PREFIX to make the screen title, and showWorldActions controls
     * whether the bottom button row is added.
     */
    private enum class EditorMode(
            val titleKey: String,
            val showWorldActions: Boolean,
    ) {
        /**
         * The only mode with showWorldActions set to true.
         */
        WORLD("title", true),
        DEFAULT_PRESET("title.default_preset", false),
        PRESET_DRAFT("preset.editor.title", false),
        EXISTING_PRESET("preset.editor.existing.title", false)
    }

    /**
     * Holds the EntrySet, the starting settings, the mode and an optional consumer, so that
     * persist and the buttons can read the fields and route the result.
     */
    private class EditorScreen(
            parent: Screen?,
            categories: Map<ITextComponent, ConfigCategory>,
            private val entries: EntrySet,
            private val initial: ZombieAiSettings,
            private val mode: EditorMode,
            private val draftSaveConsumer: ((ZombieAiSettings) -> Unit)?,
    ) :
            ClothConfigScreen(
                    parent,
                    text(mode.titleKey),
                    categories,
                    ResourceLocation("minecraft", "textures/block/dirt.png")
            ) {
        /**
         * Runs the base setup first, so the list widget exists before it is resized and the
         * buttons are added after it.
         */
        override fun func_231160_c_() {
            super.func_231160_c_()
            // Non-world modes keep the base layout with no button row.
            if (!mode.showWorldActions) return
            // Shrink the list to leave room for the action button row at the bottom.
            listWidget.updateSize(
                    this.field_230708_k_,
                    this.field_230709_l_,
                    if (isShowingTabs) 70 else 30,
                    this.field_230709_l_ - 58
            )
            // Four equal buttons with 4-unit gaps, centered within at most 720 units. For example,
            // with field_230708_k_ at 500: available = 480, buttonWidth = (480 - 12) / 4 = 117,
            // left = 10, so the buttons start at x = 10, 131, 252 and 373.
            val available = min(field_230708_k_ - 20, 720)
            val gap = 4
            val buttonWidth = (available - gap * 3) / 4
            val left = (field_230708_k_ - available) / 2
            // Sits 6 units below the list's bottom edge at field_230709_l_ - 58, leaving a
            // 20-unit-high button row.
            val y = field_230709_l_ - 52
            // Throws away unsaved edits by rebuilding the editor from initial.
            func_230480_a_(
                    Button(left, y, buttonWidth, 20, text("action.undo")) { undo() }
            )
            // Goes through request, so invalid fields block the export, and the export uses the
            // current field values rather than initial.
            func_230480_a_(
                    Button(
                            left + buttonWidth + gap,
                            y,
                            buttonWidth,
                            20,
                            text("action.export"),
                            { request(ConfigAction.EXPORT_LOCAL_COPY) }
                    )
            )
            // Passes initial, not the edited values, and this screen is given as the preset
            // manager's parent.
            func_230480_a_(
                    Button(
                            left + (buttonWidth + gap) * 2,
                            y,
                            buttonWidth,
                            20,
                            text("action.presets")
                    ) { Minecraft.func_71410_x().func_147108_a(PresetManagerScreen.create(this, initial)) }
            )
            // Is given this editor's parent, not the editor itself.
            func_230480_a_(
                    Button(
                            left + (buttonWidth + gap) * 3,
                            y,
                            buttonWidth,
                            20,
                            text("action.snapshots")
                    ) { ClientSnapshotHandler.open(parent) }
            )
        }

        /**
         * Builds a fresh editor in the same mode. Only the WORLD button row calls this method, and
         * WORLD editors never carry a consumer, so passing null drops nothing.
         */
        private fun undo() {
            Minecraft.func_71410_x()
                    .func_147108_a(create(parent, initial, mode, null))
        }

        /**
         * Called by the saving runnable set in create; it picks the destination from the mode.
         */
        internal fun persist() {
            when (mode) {
                // request does its own error check, so none is repeated here.
                EditorMode.WORLD -> request(ConfigAction.APPLY_TO_WORLD)
                EditorMode.PRESET_DRAFT,
                EditorMode.EXISTING_PRESET ->
                        if (entries.hasErrors()) {
                            ClientConfigHandler.showError(text("invalid_values"))
                        } else {
                            // If the consumer is null, the safe call skips it and nothing is
                            // saved.
                            draftSaveConsumer?.invoke(entries.read())
                        }
                EditorMode.DEFAULT_PRESET ->
                        if (entries.hasErrors()) {
                            ClientConfigHandler.showError(text("invalid_values"))
                        } else if (ZombieAiDefaultConfigs.saveDefaults(entries.read())) {
                            ClientConfigHandler.showSuccess(text("saved.default_preset"))
                        } else {
                            ClientConfigHandler.showError(text("save_failed.default_preset"))
                        }
            }
        }

        /**
         * Checking errors first means read is never called while a field reports an error.
         */
        private fun request(action: ConfigAction) {
            if (entries.hasErrors()) {
                ClientConfigHandler.showError(text("invalid_values"))
            } else if (action == ConfigAction.APPLY_TO_WORLD) {
                // Applying to the world goes directly to ClientNetwork.saveSettings instead of
                // through performAuthorizedAction, which handles the other actions, such as the
                // export button.
                ClientNetwork.saveSettings(entries.read())
            } else {
                ClientConfigHandler.performAuthorizedAction(action, entries.read())
            }
        }
    }

    /**
     * Holds the built entries so their current values can be checked and read back together, in
     * place of the no-op save consumers on each entry.
     */
    private data class EntrySet(
            val modEnabled: BooleanListEntry,
            val ignoreLineOfSight: BooleanListEntry,
            val disableZombieDespawn: BooleanListEntry,
            val viewDistance: DoubleListEntry,
            val acquisitionDistanceVariability: DoubleListEntry,
            val acquisitionClosestChancePercent: DoubleListEntry,
            val switchEnabled: BooleanListEntry,
            val switchIntervalTicks: IntegerListEntry,
            val switchSearchRadius: DoubleListEntry,
            val switchTargetBias: DoubleListEntry,
            val switchCurrentTargetBias: DoubleListEntry,
            val switchCloserThanCurrentBias: DoubleListEntry,
    ) {
        fun hasErrors(): Boolean {
            // The three boolean toggles are not included in the error check.
            val doubles =
                    listOf(
                            viewDistance,
                            acquisitionDistanceVariability,
                            acquisitionClosestChancePercent,
                            switchSearchRadius,
                            switchTargetBias,
                            switchCurrentTargetBias,
                            switchCloserThanCurrentBias
                    )
            // A present Optional on an entry means that field currently reports an error, and any
            // one of them blocks saving.
            return doubles.any { it.error.isPresent } ||
                    switchIntervalTicks.error.isPresent
        }

        /**
         * The values are passed by position, so their order must match the ZombieAiSettings
         * constructor, and the result goes through normalized() the same way the initial settings
         * do.
         */
        fun read(): ZombieAiSettings =
                ZombieAiSettings(
                                modEnabled.value,
                                ignoreLineOfSight.value,
                                disableZombieDespawn.value,
                                viewDistance.value,
                                acquisitionDistanceVariability.value,
                                acquisitionClosestChancePercent.value,
                                switchEnabled.value,
                                switchIntervalTicks.value,
                                switchSearchRadius.value,
                                switchTargetBias.value,
                                switchCurrentTargetBias.value,
                                switchCloserThanCurrentBias.value
                        )
                        .normalized()
    }
}
