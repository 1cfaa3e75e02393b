/*
 * Writes the normalized settings to a new timestamped TOML file under the game directory's
 * config/<mod id>/exports folder and reports the absolute path in chat. The name has one-second
 * resolution, so repeated exports within one second get numeric suffixes starting at 2. renderToml
 * fills a fixed template with locale-independent number formatting.
 */
package evrelia.mods.configurablezombieai.client

import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import evrelia.mods.configurablezombieai.ConfigurableZombieAI
import evrelia.mods.configurablezombieai.config.ZombieAiSettings

object ClientConfigExport {
    private val exportTime = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")

    fun export(settings: ZombieAiSettings): Path {
        val directory = Minecraft.getInstance().gameDirectory.toPath()
            .resolve("config")
            .resolve(ConfigurableZombieAI.ID)
            .resolve("exports")
        Files.createDirectories(directory)
        val baseName = "${ConfigurableZombieAI.ID}-${exportTime.format(LocalDateTime.now())}"
        var target = directory.resolve("$baseName.toml")
        var suffix = 2
        // Example: if base.toml and base-2.toml exist, the loop tries base-2 and then base-3, and
        // stops at the first free name.
        while (Files.exists(target)) {
            target = directory.resolve("$baseName-${suffix++}.toml")
        }
        // CREATE_NEW makes the write throw rather than overwrite if the file appears between the
        // check and the write; the exception reaches the caller and no chat message is sent.
        Files.writeString(target, settings.normalized().renderToml(), StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE)
        Minecraft.getInstance().gui.chat.addClientSystemMessage(Component.literal("Exported a configuration snapshot to ${target.toAbsolutePath().normalize()}"))
        return target
    }

    /**
     * Locale.ROOT always keeps a dot as the decimal separator, so 2.5 renders as 2.500000, and %n
     * emits the platform line separator; the arguments must stay in the same order as the
     * placeholders.
     */
    private fun ZombieAiSettings.renderToml(): String = (
        "# Configurable Zombie AI configuration snapshot%n" +
        "# Import values manually into a Zombie AI preset or through the in-game editor.%n" +
        "%n" +
        "[general]%n" +
        "enabled = %s%n" +
        "ignore_line_of_sight = %s%n" +
        "disable_zombie_despawn = %s%n" +
        "view_distance = %.6f%n" +
        "%n" +
        "[target_acquisition]%n" +
        "distance_variability = %.6f%n" +
        "closest_chance_percent = %.6f%n" +
        "%n" +
        "[target_switching]%n" +
        "enabled = %s%n" +
        "interval_ticks = %d%n" +
        "search_radius = %.6f%n" +
        "proximity_bias = %.6f%n" +
        "current_target_bias = %.6f%n" +
        "closer_than_current_target_bias = %.6f%n"
    ).format(
        Locale.ROOT,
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
}
