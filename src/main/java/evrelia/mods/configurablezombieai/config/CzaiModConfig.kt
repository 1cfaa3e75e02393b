/*
 * Holds the mod's operational settings as one immutable Snapshot kept in a volatile field and
 * backed by a TOML file in the platform config directory. load reads each key through TomlConfigIO
 * with a default and an allowed range, swaps invalid entry or time formats for the defaults,
 * publishes the new Snapshot and then rewrites the file from it. The getters each read whatever
 * Snapshot is current. save applies the same checks, writes the file first and only then publishes
 * the value, returning false if any check or the write throws.
 */
package evrelia.mods.configurablezombieai.config

import java.nio.file.Path
import java.time.format.DateTimeFormatter
import kotlin.jvm.JvmStatic
import evrelia.mods.configurablezombieai.platform.PlatformPaths

object CzaiModConfig {
    /**
     * These MAX_ constants are the upper bounds of the ranges that load passes to TomlConfigIO.int
     * and that save enforces with require.
     */
    const val MAX_LOG_ENTRIES = 100_000
    const val DEFAULT_MAX_LOG_ENTRIES = 200
    /**
     * isValidEntryFormat demands only %time%, %player% and %changes%, so a custom format may leave
     * out %scope% and %source%.
     */
    const val DEFAULT_ENTRY_FORMAT = "[CZAI Audit] [%time%] Player %player% changed %scope% via %source%: %changes%"
    /**
     * The XXX pattern letters print the zone offset, such as +02:00, or Z for a zero offset.
     */
    const val DEFAULT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss XXX"
    /**
     * Unlike the other limits, this one's allowed range starts at 0, which turns new snapshots
     * off.
     */
    const val DEFAULT_MAX_WORLD_SNAPSHOTS = 5
    const val DEFAULT_MAX_PRESETS = 20
    const val MAX_PRESETS = 1_000
    const val MAX_WORLD_SNAPSHOTS = 1_000
    const val MAX_PRESET_TRANSFERS_PER_MINUTE = 10_000

    /**
     * The path is resolved again on each access, so load and persist copy it into a local once.
     */
    private val path: Path
        get() = PlatformPaths.configDirectory().resolve("configurablezombieai.toml")

    /**
     * The field is volatile, so a Snapshot published by load or save is seen by other threads. Two
     * getter calls in a row may still read different Snapshots, so callers that need several
     * consistent values should call snapshot() once.
     */
    @Volatile private var state = Snapshot()

    /**
     * For example, an entry_format of "[%time%] %player%" lacks %changes%, so takeIf yields null
     * and DEFAULT_ENTRY_FORMAT is used instead.
     */
    @JvmStatic fun load() {
        val path = path
        val values = TomlConfigIO.read(path)
        state = Snapshot(
            loggingStrategy = LoggingStrategy.fromId(TomlConfigIO.string(values, "logging.strategy", "console")),
            maxLogEntries = TomlConfigIO.int(values, "logging.max_entries", DEFAULT_MAX_LOG_ENTRIES, 1..MAX_LOG_ENTRIES),
            entryFormat = TomlConfigIO.string(values, "logging.entry_format", DEFAULT_ENTRY_FORMAT)
                .takeIf(::isValidEntryFormat) ?: DEFAULT_ENTRY_FORMAT,
            timeFormat = TomlConfigIO.string(values, "logging.time_format", DEFAULT_TIME_FORMAT)
                .takeIf(::isValidTimeFormat) ?: DEFAULT_TIME_FORMAT,
            logPresetCreation = TomlConfigIO.boolean(values, "logging.preset_actions.creation", true),
            logPresetEditing = TomlConfigIO.boolean(values, "logging.preset_actions.editing", true),
            logPresetRenaming = TomlConfigIO.boolean(values, "logging.preset_actions.renaming", true),
            logPresetReordering = TomlConfigIO.boolean(values, "logging.preset_actions.reordering", false),
            logPresetTrashing = TomlConfigIO.boolean(values, "logging.preset_actions.trashing", true),
            logPresetRestoring = TomlConfigIO.boolean(values, "logging.preset_actions.restoring", true),
            logPresetDeletion = TomlConfigIO.boolean(values, "logging.preset_actions.permanent_deletion", true),
            maxPresets = TomlConfigIO.int(values, "presets.max_presets", DEFAULT_MAX_PRESETS, 1..MAX_PRESETS),
            allowPresetDownloads = TomlConfigIO.boolean(values, "presets.allow_downloads", true),
            allowPresetUploads = TomlConfigIO.boolean(values, "presets.allow_uploads", true),
            downloadsPerPlayer = TomlConfigIO.int(values, "presets.downloads_per_player_per_minute", 10, 1..MAX_PRESET_TRANSFERS_PER_MINUTE),
            downloadsTotal = TomlConfigIO.int(values, "presets.downloads_total_per_minute", 100, 1..MAX_PRESET_TRANSFERS_PER_MINUTE),
            uploadsPerPlayer = TomlConfigIO.int(values, "presets.uploads_per_player_per_minute", 10, 1..MAX_PRESET_TRANSFERS_PER_MINUTE),
            uploadsTotal = TomlConfigIO.int(values, "presets.uploads_total_per_minute", 100, 1..MAX_PRESET_TRANSFERS_PER_MINUTE),
            maxWorldSnapshots = TomlConfigIO.int(values, "snapshots.max_per_world", DEFAULT_MAX_WORLD_SNAPSHOTS, 0..MAX_WORLD_SNAPSHOTS)
        )
        // Rewriting the file after the state swap writes out every key with its effective value,
        // including keys that were missing or replaced by defaults.
        persist()
    }

    @JvmStatic fun loggingStrategy(): LoggingStrategy = state.loggingStrategy
    @JvmStatic fun maxLogEntries(): Int = state.maxLogEntries
    @JvmStatic fun entryFormat(): String = state.entryFormat
    @JvmStatic fun timeFormat(): String = state.timeFormat
    @JvmStatic fun maxPresets(): Int = state.maxPresets
    @JvmStatic fun allowPresetDownloads(): Boolean = state.allowPresetDownloads
    @JvmStatic fun allowPresetUploads(): Boolean = state.allowPresetUploads
    @JvmStatic fun presetDownloadsPerPlayer(): Int = state.downloadsPerPlayer
    @JvmStatic fun presetDownloadsTotal(): Int = state.downloadsTotal
    @JvmStatic fun presetUploadsPerPlayer(): Int = state.uploadsPerPlayer
    @JvmStatic fun presetUploadsTotal(): Int = state.uploadsTotal
    @JvmStatic fun maxWorldSnapshots(): Int = state.maxWorldSnapshots
    /**
     * Callers can copy() the returned Snapshot with changed fields and pass it to save.
     */
    @JvmStatic fun snapshot(): Snapshot = state

    /**
     * loggingStrategy and the boolean flags need no check. Each numeric field and both format
     * strings must pass the same rules that load applies.
     */
    @JvmStatic fun save(value: Snapshot): Boolean = try {
        // A failed require throws IllegalArgumentException, which the catch below turns into
        // false.
        require(value.maxLogEntries in 1..MAX_LOG_ENTRIES)
        require(isValidEntryFormat(value.entryFormat))
        require(isValidTimeFormat(value.timeFormat))
        require(value.maxPresets in 1..MAX_PRESETS)
        require(value.downloadsPerPlayer in 1..MAX_PRESET_TRANSFERS_PER_MINUTE)
        require(value.downloadsTotal in 1..MAX_PRESET_TRANSFERS_PER_MINUTE)
        require(value.uploadsPerPlayer in 1..MAX_PRESET_TRANSFERS_PER_MINUTE)
        require(value.uploadsTotal in 1..MAX_PRESET_TRANSFERS_PER_MINUTE)
        require(value.maxWorldSnapshots in 0..MAX_WORLD_SNAPSHOTS)
        // Because the file is written before the assignment, a write that throws leaves the
        // previous Snapshot active.
        persist(value)
        state = value
        true
    } catch (e: Exception) { false }

    /**
     * As an expression, this when must cover every PresetAuditAction, so adding a new action will
     * not compile until a flag is mapped to it.
     */
    @JvmStatic fun isPresetActionEnabled(action: SettingsChangeLogger.PresetAuditAction): Boolean = when (action) {
        SettingsChangeLogger.PresetAuditAction.CREATION -> state.logPresetCreation
        SettingsChangeLogger.PresetAuditAction.EDITING -> state.logPresetEditing
        SettingsChangeLogger.PresetAuditAction.RENAMING -> state.logPresetRenaming
        SettingsChangeLogger.PresetAuditAction.REORDERING -> state.logPresetReordering
        SettingsChangeLogger.PresetAuditAction.TRASHING -> state.logPresetTrashing
        SettingsChangeLogger.PresetAuditAction.RESTORING -> state.logPresetRestoring
        SettingsChangeLogger.PresetAuditAction.PERMANENT_DELETION -> state.logPresetDeletion
    }

    /**
     * Used by both loading and saving. It verifies only that the required placeholders are present.
     */
    @JvmStatic fun isValidEntryFormat(value: String): Boolean = value.contains("%time%") &&
        value.contains("%player%") && value.contains("%changes%")

    /**
     * DateTimeFormatter.ofPattern throws IllegalArgumentException for a pattern it cannot parse,
     * such as one with an unclosed quote. Only the pattern is compiled here; nothing is formatted
     * with it.
     */
    @JvmStatic fun isValidTimeFormat(value: String): Boolean = try {
        DateTimeFormatter.ofPattern(value)
        true
    } catch (e: IllegalArgumentException) { false }

    private fun persist(value: Snapshot = state) {
        // Takes one Snapshot, so the written file matches it even if a save runs at the same time;
        // save writes the new value before it becomes active.
        val path = path
        // String values are passed through TomlConfigIO.quote, while numbers and booleans are
        // inserted as bare TOML literals. trimIndent removes the indentation of the template.
        TomlConfigIO.write(path, """
            # Operational Configurable Zombie AI settings.
            # These values never become part of a world's Zombie AI settings or a .czai preset.
            [logging]
            # none, console, log_file, or all
            strategy = ${TomlConfigIO.quote(value.loggingStrategy.id)}
            max_entries = ${value.maxLogEntries}
            entry_format = ${TomlConfigIO.quote(value.entryFormat)}
            time_format = ${TomlConfigIO.quote(value.timeFormat)}

            [logging.preset_actions]
            creation = ${value.logPresetCreation}
            editing = ${value.logPresetEditing}
            renaming = ${value.logPresetRenaming}
            # Reordering is noisy and therefore disabled by default.
            reordering = ${value.logPresetReordering}
            trashing = ${value.logPresetTrashing}
            restoring = ${value.logPresetRestoring}
            permanent_deletion = ${value.logPresetDeletion}

            [presets]
            max_presets = ${value.maxPresets}
            allow_downloads = ${value.allowPresetDownloads}
            allow_uploads = ${value.allowPresetUploads}
            downloads_per_player_per_minute = ${value.downloadsPerPlayer}
            downloads_total_per_minute = ${value.downloadsTotal}
            uploads_per_player_per_minute = ${value.uploadsPerPlayer}
            uploads_total_per_minute = ${value.uploadsTotal}

            [snapshots]
            # A pre-change world settings snapshot is captured for every live change.
            # Zero disables new snapshots. Lowering this value never deletes existing entries.
            max_per_world = ${value.maxWorldSnapshots}
        """.trimIndent())
    }

    /**
     * The defaults here match the defaults that load passes to TomlConfigIO, so the initial state
     * and a freshly loaded empty file agree.
     */
    data class Snapshot(
        val loggingStrategy: LoggingStrategy = LoggingStrategy.CONSOLE,
        val maxLogEntries: Int = DEFAULT_MAX_LOG_ENTRIES,
        val entryFormat: String = DEFAULT_ENTRY_FORMAT,
        val timeFormat: String = DEFAULT_TIME_FORMAT,
        val logPresetCreation: Boolean = true,
        val logPresetEditing: Boolean = true,
        val logPresetRenaming: Boolean = true,
        val logPresetReordering: Boolean = false,
        val logPresetTrashing: Boolean = true,
        val logPresetRestoring: Boolean = true,
        val logPresetDeletion: Boolean = true,
        val maxPresets: Int = DEFAULT_MAX_PRESETS,
        val allowPresetDownloads: Boolean = true,
        val allowPresetUploads: Boolean = true,
        val downloadsPerPlayer: Int = 10,
        val downloadsTotal: Int = 100,
        val uploadsPerPlayer: Int = 10,
        val uploadsTotal: Int = 100,
        val maxWorldSnapshots: Int = DEFAULT_MAX_WORLD_SNAPSHOTS
    )

    /** Purely operational; never part of a world or preset. Unknown ids fall back to CONSOLE. */
    enum class LoggingStrategy(val id: String) {
        NONE("none"), CONSOLE("console"), LOG_FILE("log_file"), ALL("all");
        /**
         * ALL writes to both the console and the file, and NONE writes to neither.
         */
        val writesConsole: Boolean get() = this == CONSOLE || this == ALL
        val writesFile: Boolean get() = this == LOG_FILE || this == ALL
        /**
         * The match is exact and case-sensitive, so "ALL" or "Console" both resolve to CONSOLE.
         */
        companion object { fun fromId(id: String): LoggingStrategy = entries.firstOrNull { it.id == id } ?: CONSOLE }
    }
}
