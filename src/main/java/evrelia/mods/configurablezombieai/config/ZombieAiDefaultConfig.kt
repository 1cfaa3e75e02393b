/*
 * Holds the process-wide default zombie AI preset that is copied into newly created worlds, backed
 * by a TOML file in the platform config directory. load reads every key with its own fallback and
 * allowed range, normalizes the result, and then calls save. That call rewrites the file with
 * every key present, in the values now in use. Until load runs, defaultsForNewWorld returns
 * ZombieAiSettings.DEFAULT. save replaces the shared value and writes the file again.
 */
package evrelia.mods.configurablezombieai.config

import java.nio.file.Path
import evrelia.mods.configurablezombieai.platform.PlatformPaths

object ZombieAiDefaultConfig {
    /**
     * The path is resolved on every access, so it follows whatever PlatformPaths.configDirectory()
     * returns at that moment.
     */
    private val path: Path
        get() = PlatformPaths.configDirectory().resolve("configurablezombieai-zombie-ai.toml")
    @Volatile private var settings: ZombieAiSettings = ZombieAiSettings.DEFAULT

    @JvmStatic
    fun load() {
        val values = TomlConfigIO.read(path)
        val defaults = ZombieAiSettings.DEFAULT
        // The arguments are positional, so their order must match the ZombieAiSettings constructor
        // parameters; a swapped pair of doubles would still compile.
        settings = ZombieAiSettings(
            TomlConfigIO.boolean(values, "general.enabled", defaults.modEnabled),
            TomlConfigIO.boolean(values, "general.ignore_line_of_sight", defaults.ignoreLineOfSight),
            TomlConfigIO.boolean(values, "general.disable_zombie_despawn", defaults.disableZombieDespawn),
            TomlConfigIO.double(values, "general.view_distance", defaults.viewDistance, ZombieAiSettings.MIN_DISTANCE..ZombieAiSettings.MAX_DISTANCE),
            TomlConfigIO.double(values, "target_acquisition.distance_variability", defaults.acquisitionDistanceVariability, 0.0..ZombieAiSettings.MAX_DISTANCE),
            TomlConfigIO.double(values, "target_acquisition.closest_chance_percent", defaults.acquisitionClosestChancePercent, 0.0..100.0),
            TomlConfigIO.boolean(values, "target_switching.enabled", defaults.switchEnabled),
            TomlConfigIO.int(values, "target_switching.interval_ticks", defaults.switchIntervalTicks, ZombieAiSettings.MIN_SWITCH_INTERVAL..ZombieAiSettings.MAX_SWITCH_INTERVAL),
            TomlConfigIO.double(values, "target_switching.search_radius", defaults.switchSearchRadius, ZombieAiSettings.MIN_DISTANCE..ZombieAiSettings.MAX_DISTANCE),
            TomlConfigIO.double(values, "target_switching.proximity_bias", defaults.switchTargetBias, ZombieAiSettings.MIN_BIAS..ZombieAiSettings.MAX_BIAS),
            TomlConfigIO.double(values, "target_switching.current_target_bias", defaults.switchCurrentTargetBias, ZombieAiSettings.MIN_BIAS..ZombieAiSettings.MAX_BIAS),
            TomlConfigIO.double(values, "target_switching.closer_than_current_target_bias", defaults.switchCloserThanCurrentBias, ZombieAiSettings.MIN_BIAS..ZombieAiSettings.MAX_BIAS),
        ).normalized()
        // Writing back straight after reading adds any missing keys to the file and replaces
        // unreadable values with the ones actually loaded.
        save(settings)
    }

    @JvmStatic fun defaultsForNewWorld(): ZombieAiSettings = settings

    @JvmStatic
    fun save(value: ZombieAiSettings) {
        // The value is normalized before it is stored, so a caller can pass unnormalized settings.
        settings = value.normalized()
        // A local copy keeps the written text consistent with one value, even if another thread
        // assigns settings while the template is built.
        val current = settings
        // Section and key names here must match the ones read in load; otherwise a saved value
        // falls back to its default on the next load.
        TomlConfigIO.write(path, """
            # Default Zombie AI preset copied into newly created worlds.
            # Existing worlds keep their own server-authoritative saved data.
            [general]
            enabled = ${current.modEnabled}
            ignore_line_of_sight = ${current.ignoreLineOfSight}
            disable_zombie_despawn = ${current.disableZombieDespawn}
            view_distance = ${current.viewDistance}

            [target_acquisition]
            distance_variability = ${current.acquisitionDistanceVariability}
            closest_chance_percent = ${current.acquisitionClosestChancePercent}

            [target_switching]
            enabled = ${current.switchEnabled}
            interval_ticks = ${current.switchIntervalTicks}
            search_radius = ${current.switchSearchRadius}
            proximity_bias = ${current.switchTargetBias}
            current_target_bias = ${current.switchCurrentTargetBias}
            closer_than_current_target_bias = ${current.switchCloserThanCurrentBias}
        """.trimIndent())
    }
}
