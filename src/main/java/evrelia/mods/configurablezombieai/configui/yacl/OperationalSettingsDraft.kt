/*
 * Holds an editable copy of the operational configuration for the settings screen. Each property
 * reads one field of the current snapshot, and each assignment swaps in a copy with only that
 * field changed. Edits therefore build up across assignments, and snapshot() returns the latest
 * copy with no range or format checks applied here.
 */
package evrelia.mods.configurablezombieai.configui.yacl

import evrelia.mods.configurablezombieai.config.CzaiModConfig

internal class OperationalSettingsDraft(initial: CzaiModConfig.Snapshot) {
    /**
     * The only mutable state. Setters only reassign this reference and never change a snapshot in
     * place.
     */
    private var value: CzaiModConfig.Snapshot = initial
    /**
     * Getters always show the latest assignment: after setting NONE, reading returns NONE, while
     * the initial snapshot keeps its old strategy.
     */
    var loggingStrategy: CzaiModConfig.LoggingStrategy
        get() = value.loggingStrategy
        set(replacement) { value = value.copy(loggingStrategy = replacement) }

    /**
     * Any Int is accepted here. The 1..MAX_LOG_ENTRIES bound comes only from the integer option in
     * OperationalSettingsOptions.
     */
    var maxLogEntries: Int
        get() = value.maxLogEntries
        set(replacement) { value = value.copy(maxLogEntries = replacement) }

    /**
     * Stored verbatim. Nothing here checks that placeholders such as %time% are present.
     */
    var entryFormat: String
        get() = value.entryFormat
        set(replacement) { value = value.copy(entryFormat = replacement) }

    var timeFormat: String
        get() = value.timeFormat
        set(replacement) { value = value.copy(timeFormat = replacement) }

    var logPresetCreation: Boolean
        get() = value.logPresetCreation
        set(replacement) { value = value.copy(logPresetCreation = replacement) }
    var logPresetEditing: Boolean
        get() = value.logPresetEditing
        set(replacement) { value = value.copy(logPresetEditing = replacement) }
    var logPresetRenaming: Boolean
        get() = value.logPresetRenaming
        set(replacement) { value = value.copy(logPresetRenaming = replacement) }
    var logPresetReordering: Boolean
        get() = value.logPresetReordering
        set(replacement) { value = value.copy(logPresetReordering = replacement) }
    var logPresetTrashing: Boolean
        get() = value.logPresetTrashing
        set(replacement) { value = value.copy(logPresetTrashing = replacement) }
    var logPresetRestoring: Boolean
        get() = value.logPresetRestoring
        set(replacement) { value = value.copy(logPresetRestoring = replacement) }
    var logPresetDeletion: Boolean
        get() = value.logPresetDeletion
        set(replacement) { value = value.copy(logPresetDeletion = replacement) }

    var maxPresets: Int
        get() = value.maxPresets
        set(replacement) { value = value.copy(maxPresets = replacement) }
    var allowPresetDownloads: Boolean
        get() = value.allowPresetDownloads
        set(replacement) { value = value.copy(allowPresetDownloads = replacement) }
    var allowPresetUploads: Boolean
        get() = value.allowPresetUploads
        set(replacement) { value = value.copy(allowPresetUploads = replacement) }
    var downloadsPerPlayer: Int
        get() = value.downloadsPerPlayer
        set(replacement) { value = value.copy(downloadsPerPlayer = replacement) }
    var downloadsTotal: Int
        get() = value.downloadsTotal
        set(replacement) { value = value.copy(downloadsTotal = replacement) }
    var uploadsPerPlayer: Int
        get() = value.uploadsPerPlayer
        set(replacement) { value = value.copy(uploadsPerPlayer = replacement) }
    var uploadsTotal: Int
        get() = value.uploadsTotal
        set(replacement) { value = value.copy(uploadsTotal = replacement) }
    /**
     * Zero is a meaningful value, since the matching option allows a minimum of 0.
     */
    var maxWorldSnapshots: Int
        get() = value.maxWorldSnapshots
        set(replacement) { value = value.copy(maxWorldSnapshots = replacement) }
    /**
     * Before any assignment this returns the initial object. After N assignments it returns the
     * result of the Nth copy.
     */
    fun snapshot(): CzaiModConfig.Snapshot = value
}
