/*
 * Builds a Cloth Config screen with three categories (logging, presets and snapshots) whose
 * entries start from CzaiModConfig's current values and are bounded by its constants. No entry
 * saves itself, because every save consumer is empty. Instead the saving runnable reads each
 * entry's value once the user saves, packs them all into one CzaiModConfig.Snapshot and reports
 * the outcome through ClientConfigHandler. The helpers text and wrappedTooltip supply translated
 * labels under one key prefix and tooltips that are already split into lines, while
 * transferLimitEntry and presetLoggingEntry build the entry shapes that repeat.
 */
package evrelia.mods.configurablezombieai.client

import java.util.Optional

import me.shedaniel.clothconfig2.api.ConfigBuilder
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder
import me.shedaniel.clothconfig2.gui.entries.IntegerListEntry

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screen.Screen
import net.minecraft.util.text.ITextComponent
import net.minecraft.util.text.StringTextComponent
import net.minecraft.util.text.Style
import net.minecraft.util.text.TranslationTextComponent
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.api.distmarker.OnlyIn

import evrelia.mods.configurablezombieai.config.CzaiModConfig

/**
 * Builds the mod config screen.
 */
@OnlyIn(Dist.CLIENT)
object ModConfigScreenFactory {
    /**
     * Shared start of every translation key used here, so text("title") looks up
     * "configurablezombieai.config.mod.title".
     */
    private const val PREFIX = "configurablezombieai.config.mod."

    /**
     * Returns a new screen on each call, with current values read at that moment. The parent may
     * be null, and saving applies with no confirmation prompt.
     */
    fun create(parent: Screen?): Screen {
        val builder = ConfigBuilder.create()
            .setParentScreen(parent)
            .setTitle(text("title"))
            .setDoesConfirmSave(false)

        val entries = builder.entryBuilder()
        val logging = builder.getOrCreateCategory(text("category.logging"))
        val presets = builder.getOrCreateCategory(text("category.presets"))
        val snapshots = builder.getOrCreateCategory(text("category.snapshots"))

        // The selector's options are the ids of every LoggingStrategy entry, so adding a strategy
        // adds an option. The saving runnable turns the chosen id back into a strategy with
        // fromId.
        val strategy = entries.startSelector(
            text("logging.strategy"),
            CzaiModConfig.LoggingStrategy.entries.map { it.id }.toTypedArray(),
            CzaiModConfig.loggingStrategy().id
        )
            .setDefaultValue("console")
            .setNameProvider { value -> text("logging.strategy.$value") }
            .setTooltip(*wrappedTooltip("logging.strategy.tooltip"))
            .setSaveConsumer { }
            .build()

        // The allowed range runs from 1 to MAX_LOG_ENTRIES.
        val maxEntries = entries.startIntField(
            text("logging.max_entries"),
            CzaiModConfig.maxLogEntries()
        )
            .setDefaultValue(CzaiModConfig.DEFAULT_MAX_LOG_ENTRIES)
            .setMin(1)
            .setMax(CzaiModConfig.MAX_LOG_ENTRIES)
            .setTooltip(*wrappedTooltip("logging.max_entries.tooltip"))
            .setSaveConsumer { }
            .build()

        // The error supplier checks the text on each edit and shows the error message while the
        // format fails isValidEntryFormat.
        val entryFormat = entries.startTextField(
            text("logging.entry_format"),
            CzaiModConfig.entryFormat()
        )
            .setDefaultValue(CzaiModConfig.DEFAULT_ENTRY_FORMAT)
            .setTooltip(*wrappedTooltip("logging.entry_format.tooltip"))
            .setErrorSupplier { value ->
                if (CzaiModConfig.isValidEntryFormat(value)) Optional.empty()
                else Optional.of(text("logging.entry_format.error"))
            }
            .setSaveConsumer { }
            .build()

        // This field is validated the same way as the entry format, using isValidTimeFormat
        // instead.
        val timeFormat = entries.startTextField(
            text("logging.time_format"),
            CzaiModConfig.timeFormat()
        )
            .setDefaultValue(CzaiModConfig.DEFAULT_TIME_FORMAT)
            .setTooltip(*wrappedTooltip("logging.time_format.tooltip"))
            .setErrorSupplier { value ->
                if (CzaiModConfig.isValidTimeFormat(value)) Optional.empty()
                else Optional.of(text("logging.time_format.error"))
            }
            .setSaveConsumer { }
            .build()

        // Each toggle reads its current value from a fresh snapshot() call. Its default is the
        // last argument, which is true for every action except reordering.
        val logPresetCreation = presetLoggingEntry(entries, "creation", CzaiModConfig.snapshot().logPresetCreation, true)
        val logPresetEditing = presetLoggingEntry(entries, "editing", CzaiModConfig.snapshot().logPresetEditing, true)
        val logPresetRenaming = presetLoggingEntry(entries, "renaming", CzaiModConfig.snapshot().logPresetRenaming, true)
        val logPresetReordering = presetLoggingEntry(entries, "reordering", CzaiModConfig.snapshot().logPresetReordering, false)
        val logPresetTrashing = presetLoggingEntry(entries, "trashing", CzaiModConfig.snapshot().logPresetTrashing, true)
        val logPresetRestoring = presetLoggingEntry(entries, "restoring", CzaiModConfig.snapshot().logPresetRestoring, true)
        val logPresetDeletion = presetLoggingEntry(entries, "permanent_deletion", CzaiModConfig.snapshot().logPresetDeletion, true)

        // Entries appear in the category in the order they are added, which need not match the
        // order of the Snapshot arguments.
        logging.addEntry(strategy)
        logging.addEntry(maxEntries)
        logging.addEntry(entryFormat)
        logging.addEntry(timeFormat)
        logging.addEntry(logPresetCreation)
        logging.addEntry(logPresetEditing)
        logging.addEntry(logPresetRenaming)
        logging.addEntry(logPresetReordering)
        logging.addEntry(logPresetTrashing)
        logging.addEntry(logPresetRestoring)
        logging.addEntry(logPresetDeletion)

        // The minimum of 1 means a user cannot set presets to zero here.
        val maxPresets = entries.startIntField(
            text("presets.max_presets"),
            CzaiModConfig.maxPresets()
        )
            .setDefaultValue(CzaiModConfig.DEFAULT_MAX_PRESETS)
            .setMin(1)
            .setMax(CzaiModConfig.MAX_PRESETS)
            .setTooltip(*wrappedTooltip("presets.max_presets.tooltip"))
            .setSaveConsumer { }
            .build()

        val allowDownloads = entries.startBooleanToggle(
            text("presets.allow_downloads"),
            CzaiModConfig.allowPresetDownloads()
        )
            .setDefaultValue(true)
            .setTooltip(*wrappedTooltip("presets.allow_downloads.tooltip"))
            .setSaveConsumer { }
            .build()

        val allowUploads = entries.startBooleanToggle(
            text("presets.allow_uploads"),
            CzaiModConfig.allowPresetUploads()
        )
            .setDefaultValue(true)
            .setTooltip(*wrappedTooltip("presets.allow_uploads.tooltip"))
            .setSaveConsumer { }
            .build()

        // The label key and the tooltip key both come from the suffix given here. The limits
        // default to 10 per player and 100 in total.
        val downloadsPerPlayer = transferLimitEntry(
            entries,
            "presets.downloads_per_player",
            CzaiModConfig.presetDownloadsPerPlayer(),
            10
        )

        val downloadsTotal = transferLimitEntry(
            entries,
            "presets.downloads_total",
            CzaiModConfig.presetDownloadsTotal(),
            100
        )

        val uploadsPerPlayer = transferLimitEntry(
            entries,
            "presets.uploads_per_player",
            CzaiModConfig.presetUploadsPerPlayer(),
            10
        )

        val uploadsTotal = transferLimitEntry(
            entries,
            "presets.uploads_total",
            CzaiModConfig.presetUploadsTotal(),
            100
        )

        presets.addEntry(maxPresets)
        presets.addEntry(allowDownloads)
        presets.addEntry(allowUploads)
        presets.addEntry(downloadsPerPlayer)
        presets.addEntry(downloadsTotal)
        presets.addEntry(uploadsPerPlayer)
        presets.addEntry(uploadsTotal)

        // Unlike the other integer fields, the minimum here is 0, so a world may keep no snapshots
        // at all.
        val maxWorldSnapshots = entries.startIntField(
            text("snapshots.max_per_world"),
            CzaiModConfig.maxWorldSnapshots()
        )
            .setDefaultValue(CzaiModConfig.DEFAULT_MAX_WORLD_SNAPSHOTS)
            .setMin(0)
            .setMax(CzaiModConfig.MAX_WORLD_SNAPSHOTS)
            .setTooltip(*wrappedTooltip("snapshots.max_per_world.tooltip"))
            .setSaveConsumer { }
            .build()
        snapshots.addEntry(maxWorldSnapshots)

        builder.setSavingRunnable {
            // Arguments are positional and must follow the order of CzaiModConfig.Snapshot's
            // parameters, not the on-screen order. For example, maxWorldSnapshots comes last. A
            // false result is reported as a failure message rather than thrown.
            val saved = CzaiModConfig.save(CzaiModConfig.Snapshot(
                CzaiModConfig.LoggingStrategy.fromId(strategy.value),
                maxEntries.value,
                entryFormat.value,
                timeFormat.value,
                logPresetCreation.value,
                logPresetEditing.value,
                logPresetRenaming.value,
                logPresetReordering.value,
                logPresetTrashing.value,
                logPresetRestoring.value,
                logPresetDeletion.value,
                maxPresets.value,
                allowDownloads.value,
                allowUploads.value,
                downloadsPerPlayer.value,
                downloadsTotal.value,
                uploadsPerPlayer.value,
                uploadsTotal.value,
                maxWorldSnapshots.value
            ))
            // The message is a translated key under PREFIX, either "saved" or "save_failed".
            if (saved) ClientConfigHandler.showSuccess(text("saved"))
            else ClientConfigHandler.showError(text("save_failed"))
        }

        return builder.build()
    }

    /**
     * Builds an integer entry limited to the range 1 to MAX_PRESET_TRANSFERS_PER_MINUTE. The
     * suffix is used both as the full label key and as the base of the tooltip key.
     */
    private fun transferLimitEntry(
        entries: ConfigEntryBuilder,
        suffix: String,
        currentValue: Int,
        defaultValue: Int
    ): IntegerListEntry {
        return entries.startIntField(text(suffix), currentValue)
            .setDefaultValue(defaultValue)
            .setMin(1)
            .setMax(CzaiModConfig.MAX_PRESET_TRANSFERS_PER_MINUTE)
            .setTooltip(*wrappedTooltip("$suffix.tooltip"))
            .setSaveConsumer { }
            .build()
    }

    /**
     * Builds a toggle whose label key is "logging.preset_actions.<action>" and whose tooltip key
     * adds ".tooltip". For example, "permanent_deletion" gives the key
     * "logging.preset_actions.permanent_deletion".
     */
    private fun presetLoggingEntry(
        entries: ConfigEntryBuilder,
        action: String,
        currentValue: Boolean,
        defaultValue: Boolean
    ) = entries.startBooleanToggle(text("logging.preset_actions.$action"), currentValue)
        .setDefaultValue(defaultValue)
        .setTooltip(*wrappedTooltip("logging.preset_actions.$action.tooltip"))
        .setSaveConsumer { }
        .build()

    /**
     * Produces a translation component, so the shown text depends on the active language file.
     */
    private fun text(suffix: String): ITextComponent = TranslationTextComponent(PREFIX + suffix)

    /**
     * The width is measured once, when the entry is built, so tooltips are not re-wrapped if the
     * window is resized afterward.
     */
    private fun wrappedTooltip(suffix: String): Array<ITextComponent> {
        val minecraft = Minecraft.getInstance()
        // Wrap to half the current screen width (320 when no screen is open),
        // kept between 120 and 280 pixels.
        val screenWidth = minecraft.screen?.width ?: 320
        val minWidth = 120
        val maxWidth = 280
        // The 40 pixels are subtracted before halving. A width of 320 gives (320 - 40) / 2 = 140,
        // which lies inside the bounds. A width of 854 gives 407, which is clamped to 280, and a
        // width of 200 gives 80, which is raised to 120.
        val halfWidth = (screenWidth - 40) / 2
        val wrapWidth = halfWidth.coerceIn(minWidth, maxWidth)
        // The translated text is split at the chosen width into separate lines, so every array
        // element is one tooltip row.
        val list = minecraft.font.splitter.splitLines(text(suffix), wrapWidth, Style.EMPTY)
        // Each line is rebuilt from its plain string, so only its characters are kept and any
        // styling is lost.
        return list.map { StringTextComponent(it.string) as ITextComponent }.toTypedArray()
    }

}
