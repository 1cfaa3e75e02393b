/*
 * Builds the YACL option groups for the operational settings screen. Each option is bound to one
 * draft property through a getter reference and a bound setter reference. All five lists are built
 * eagerly at construction, so the draft must already hold the values to display. Edits then flow
 * back into the draft, and the finished snapshot is taken from it.
 */
package evrelia.mods.configurablezombieai.configui.yacl

import dev.isxander.yacl3.api.Option

import net.minecraft.network.chat.Component

import evrelia.mods.configurablezombieai.config.CzaiModConfig

internal class OperationalSettingsOptions(private val draft: OperationalSettingsDraft) {
    /**
     * The enum option labels each constant through strategyName and uses CONSOLE as its default.
     * The two string options accept free text, and nothing in this class enforces the placeholders
     * named in their descriptions.
     */
    val destinationAndFormat: List<Option<*>> = listOf(
        YaclOptionFactory.enumeration(
            "Logging strategy",
            "Choose where enabled world-setting and preset-lifecycle audit actions are recorded.",
            CzaiModConfig.LoggingStrategy.CONSOLE,
            draft::loggingStrategy,
            draft::loggingStrategy::set,
            ::strategyName,
        ),
        YaclOptionFactory.integer(
            "Maximum log entries", "Maximum entries retained in logs/configurablezombieai-settings.log.",
            CzaiModConfig.DEFAULT_MAX_LOG_ENTRIES, draft::maxLogEntries, draft::maxLogEntries::set, min = 1, max = CzaiModConfig.MAX_LOG_ENTRIES,
        ),
        YaclOptionFactory.string(
            "Log entry format",
            "Required placeholders: %time%, %player%, %changes%. Optional: %scope%, %source%.",
            CzaiModConfig.DEFAULT_ENTRY_FORMAT,
            draft::entryFormat, draft::entryFormat::set,
        ),
        YaclOptionFactory.string(
            "Time format", "Java DateTimeFormatter pattern used to render %time%.",
            CzaiModConfig.DEFAULT_TIME_FORMAT, draft::timeFormat, draft::timeFormat::set,
        ),
    )

    /**
     * All seven audit toggles default to true except reordering, which defaults to false.
     */
    val presetLifecycle: List<Option<*>> = listOf(
        presetAudit("Log preset creation", "Record creation of ordinary presets and automatic pre-override snapshots.", true, draft::logPresetCreation, draft::logPresetCreation::set),
        presetAudit("Log preset value editing", "Record changes to values inside existing presets.", true, draft::logPresetEditing, draft::logPresetEditing::set),
        presetAudit("Log preset renaming", "Record old and new preset names.", true, draft::logPresetRenaming, draft::logPresetRenaming::set),
        presetAudit("Log preset reordering", "Record display-order changes. Disabled by default to avoid noisy logs.", false, draft::logPresetReordering, draft::logPresetReordering::set),
        presetAudit("Log moving presets to Trash", "Record moves from the active folder into Trash.", true, draft::logPresetTrashing, draft::logPresetTrashing::set),
        presetAudit("Log restoring presets", "Record restores from Trash.", true, draft::logPresetRestoring, draft::logPresetRestoring::set),
        presetAudit("Log permanent preset deletion", "Record permanent deletion from Trash.", true, draft::logPresetDeletion, draft::logPresetDeletion::set),
    )

    /**
     * Bounded to 1..MAX_PRESETS, so the screen cannot set zero stored presets.
     */
    val storage: List<Option<*>> = listOf(
        YaclOptionFactory.integer(
            "Maximum saved presets", "Maximum ordinary presets stored on this installation.",
            CzaiModConfig.DEFAULT_MAX_PRESETS, draft::maxPresets, draft::maxPresets::set, min = 1, max = CzaiModConfig.MAX_PRESETS,
        ),
    )

    /**
     * Two switches plus four per-minute limits. All four limits share the range set in
     * transferLimit, with defaults of 10 per player and 100 in total.
     */
    val transfers: List<Option<*>> = listOf(
        YaclOptionFactory.boolean("Allow server preset downloads", "Allow operators to copy validated server presets to client storage.", true, draft::allowPresetDownloads, draft::allowPresetDownloads::set),
        YaclOptionFactory.boolean("Allow client preset uploads", "Allow operators to upload validated preset values.", true, draft::allowPresetUploads, draft::allowPresetUploads::set),
        transferLimit("Downloads per player / minute", "Rolling per-player download limit.", 10, draft::downloadsPerPlayer, draft::downloadsPerPlayer::set),
        transferLimit("Total downloads / minute", "Rolling total download limit.", 100, draft::downloadsTotal, draft::downloadsTotal::set),
        transferLimit("Uploads per player / minute", "Rolling per-player upload limit.", 10, draft::uploadsPerPlayer, draft::uploadsPerPlayer::set),
        transferLimit("Total uploads / minute", "Rolling total upload limit.", 100, draft::uploadsTotal, draft::uploadsTotal::set),
    )

    /**
     * This is the only integer option with a lower bound of 0, which lets snapshots be turned off.
     */
    val snapshotHistory: List<Option<*>> = listOf(
        YaclOptionFactory.integer(
            "Maximum snapshots per world", "Number of displaced live settings snapshots retained per world; zero disables new snapshots.",
            CzaiModConfig.DEFAULT_MAX_WORLD_SNAPSHOTS, draft::maxWorldSnapshots, draft::maxWorldSnapshots::set, min = 0, max = CzaiModConfig.MAX_WORLD_SNAPSHOTS,
        ),
    )

    /**
     * Each audit row supplies only its text, default and draft accessors.
     */
    private fun presetAudit(
        name: String, description: String, default: Boolean, get: () -> Boolean, set: (Boolean) -> Unit,
    ): Option<Boolean> = YaclOptionFactory.boolean(name, description, default, get, set)

    /**
     * Fixes the range for every transfer limit at 1..MAX_PRESET_TRANSFERS_PER_MINUTE, so 0 cannot
     * be chosen.
     */
    private fun transferLimit(
        name: String, description: String, default: Int, get: () -> Int, set: (Int) -> Unit,
    ): Option<Int> = YaclOptionFactory.integer(name, description, default, get, set, min = 1, max = CzaiModConfig.MAX_PRESET_TRANSFERS_PER_MINUTE)

    /**
     * The when is an expression and must cover every constant. Adding a LoggingStrategy value
     * without a branch here stops compilation.
     */
    private fun strategyName(strategy: CzaiModConfig.LoggingStrategy): Component =
        YaclUiComponents.text(when (strategy) {
            CzaiModConfig.LoggingStrategy.NONE -> "None"
            CzaiModConfig.LoggingStrategy.CONSOLE -> "Console"
            CzaiModConfig.LoggingStrategy.LOG_FILE -> "Dedicated log file"
            CzaiModConfig.LoggingStrategy.ALL -> "Console and log file"
        })
}
