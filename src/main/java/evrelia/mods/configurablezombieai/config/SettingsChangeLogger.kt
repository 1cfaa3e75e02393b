/*
 * Turns world settings changes and preset actions into single-line audit entries, then sends them
 * to the console, to a capped log file under the game directory, to both or to neither. World
 * changes are described by comparing two settings values field by field. Preset actions are first
 * filtered by their per-action switches. Both paths meet in write(), which reads the strategy,
 * entry format and time format from CzaiModConfig on every call, so an edited setting applies to
 * the next entry.
 */
package evrelia.mods.configurablezombieai.config

import java.nio.file.Files
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import evrelia.mods.configurablezombieai.ConfigurableZombieAI
import evrelia.mods.configurablezombieai.platform.PlatformPaths

/**
 * Writes audit entries for world settings changes and preset actions, in CzaiModConfig's entry and
 * time format, to the console, to logs/configurablezombieai-settings.log, to both or to neither.
 */
object SettingsChangeLogger {
    /**
     * Each name also becomes the entry's source text, lowercased with underscores turned into
     * spaces, so PERMANENT_DELETION is written as "preset permanent deletion".
     */
    enum class PresetAuditAction { CREATION, EDITING, RENAMING, REORDERING, TRASHING, RESTORING, PERMANENT_DELETION }

    private const val LOG_FILE = "configurablezombieai-settings.log"

    @JvmStatic
    fun logWorldChange(actor: String, source: String, before: ZombieAiSettings, after: ZombieAiSettings) {
        // A pair of equal settings still produces an entry, with "no AI value changes" as its
        // change text.
        val changes = describeChanges(before, after).ifEmpty { listOf("no AI value changes") }.joinToString(", ")
        write(actor, "this world's Zombie AI settings", source, changes)
    }

    /** Written only when the action is enabled under [logging.preset_actions]. */
    @JvmStatic
    fun logPresetAction(action: PresetAuditAction, actor: String, presetId: UUID, presetName: String, details: String) {
        // The switch is checked before anything is built, so a disabled action costs no formatting
        // and no file access.
        if (!CzaiModConfig.isPresetActionEnabled(action)) return
        val source = "preset " + action.name.lowercase().replace('_', ' ')
        write(actor, "preset '$presetName' ($presetId)", source, details)
    }

    /** One entry per changed value, in the TOML key names; empty when nothing changed. */
    @JvmStatic
    fun describeChanges(before: ZombieAiSettings, after: ZombieAiSettings): List<String> = listOf(
        Triple("enabled", before.modEnabled, after.modEnabled),
        Triple("ignore_line_of_sight", before.ignoreLineOfSight, after.ignoreLineOfSight),
        Triple("disable_zombie_despawn", before.disableZombieDespawn, after.disableZombieDespawn),
        Triple("view_distance", before.viewDistance, after.viewDistance),
        Triple("distance_variability", before.acquisitionDistanceVariability, after.acquisitionDistanceVariability),
        Triple("closest_chance_percent", before.acquisitionClosestChancePercent, after.acquisitionClosestChancePercent),
        Triple("target_switching", before.switchEnabled, after.switchEnabled),
        Triple("interval_ticks", before.switchIntervalTicks, after.switchIntervalTicks),
        Triple("search_radius", before.switchSearchRadius, after.switchSearchRadius),
        Triple("proximity_bias", before.switchTargetBias, after.switchTargetBias),
        Triple("current_target_bias", before.switchCurrentTargetBias, after.switchCurrentTargetBias),
        Triple("closer_than_current_target_bias", before.switchCloserThanCurrentBias, after.switchCloserThanCurrentBias),
    ).filter { it.second != it.third }.map { "${it.first}=${it.second}->${it.third}" }

    private fun write(actor: String, scope: String, source: String, changes: String) {
        val strategy = CzaiModConfig.loggingStrategy()
        // With neither target enabled the entry is never built, and the time is not even
        // formatted.
        if (!strategy.writesConsole && !strategy.writesFile) return
        // The %time% value is formatted with the configured pattern at the moment of writing, in
        // the system's default time zone.
        val entry = CzaiModConfig.entryFormat()
            .replace("%time%", ZonedDateTime.now().format(DateTimeFormatter.ofPattern(CzaiModConfig.timeFormat())))
            .replace("%player%", actor)
            .replace("%scope%", scope)
            .replace("%source%", source)
            .replace("%changes%", changes)
        if (strategy.writesConsole) ConfigurableZombieAI.LOGGER.info(entry)
        if (strategy.writesFile) appendToFile(entry)
    }

    /** Keeps only the newest maxLogEntries() entries, one entry a line. */
    @Synchronized
    private fun appendToFile(entry: String) {
        try {
            val file = PlatformPaths.gameDirectory().resolve("logs").resolve(LOG_FILE)
            // For each entry the whole file is read and rewritten. @Synchronized stops two writers
            // from reading the same old lines, which would lose one of the entries.
            val kept = if (Files.isRegularFile(file)) Files.readAllLines(file) else emptyList()
            // Newlines become spaces, so one line is one entry and takeLast counts entries. With a
            // cap of 2 and two stored lines, the new entry pushes out the older one.
            val lines = (kept + entry.replace('\n', ' ')).takeLast(CzaiModConfig.maxLogEntries())
            // TomlConfigIO.write rewrites the whole file through a temporary file beside it and
            // ends it with a newline.
            TomlConfigIO.write(file, lines.joinToString("\n"))
        } catch (e: Exception) {
            // Failures are only logged, so the settings change that caused the entry still goes
            // through.
            ConfigurableZombieAI.LOGGER.warn("Could not write the CZAI settings log", e)
        }
    }
}
