/*
 * Handles the client-local configuration work: it opens the editor from ClothConfigScreenFactory
 * for given settings, writes a TOML snapshot of the settings to disk, and shows colored feedback
 * messages. For the export action, performAuthorizedAction calls export, which normalizes the
 * settings, picks an unused file name under the exports folder and renders the text with
 * renderToml. It then reports the written path as a clickable message, or logs the IOException and
 * reports a failure. Every message goes through show, and showError and showSuccess are also
 * called from ClientPresetHandler.
 */
package evrelia.mods.configurablezombieai.client

import java.io.IOException
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

import net.minecraft.client.Minecraft
import net.minecraft.util.text.ITextComponent
import net.minecraft.util.text.StringTextComponent
import net.minecraft.util.text.Style
import net.minecraft.util.text.TextFormatting
import net.minecraft.util.text.event.ClickEvent
import net.minecraft.util.text.event.HoverEvent
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.api.distmarker.OnlyIn

import evrelia.mods.configurablezombieai.ConfigurableZombieAI
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.network.ConfigAction

@OnlyIn(Dist.CLIENT)
internal object ClientConfigHandler {
    /**
     * The timestamp has one-second resolution, so two exports in the same second share a base
     * name; export resolves this by appending a numeric suffix.
     */
    private val exportTime = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")

    fun openEditor(settings: ZombieAiSettings) {
        val minecraft = Minecraft.func_71410_x()
        // Clearing the cached server list means the next received list counts as changed unless it
        // is empty too, so an open manager screen gets refreshed.
        ClientPresetHandler.clearServerList()
        minecraft.func_147108_a(ClothConfigScreenFactory.create(minecraft.field_71462_r, settings))
    }

    /**
     * EXPORT_LOCAL_COPY is the only client-local action, and any other ConfigAction throws
     * IllegalArgumentException. An IOException from export is caught here, logged with its stack
     * trace and reported with a generic red message instead of propagating.
     */
    fun performAuthorizedAction(action: ConfigAction, settings: ZombieAiSettings) {
        when (action) {
            ConfigAction.EXPORT_LOCAL_COPY -> try {
                showExportSuccess(export(settings))
            } catch (exception: IOException) {
                ConfigurableZombieAI.LOGGER.error("Could not export a configuration snapshot", exception)
                showError(
                    StringTextComponent(
                        "Could not export the configuration snapshot."
                    )
                )
            }
            else -> throw IllegalArgumentException("Not a client-local action: $action")
        }
    }

    fun showError(message: ITextComponent) {
        // Colors the message red and passes it to show; showSuccess does the same with green.
        show(message.func_230532_e_().func_240699_a_(TextFormatting.RED))
    }

    fun showSuccess(message: ITextComponent) {
        show(message.func_230532_e_().func_240699_a_(TextFormatting.GREEN))
    }

    private fun showExportSuccess(exported: Path) {
        // The path is made absolute and normalized, so the visible text and the OPEN_FILE target
        // are the same full path even when the game directory is relative.
        val absolutePath = exported.toAbsolutePath().normalize().toString()
        // The path gets its own style with aqua color, an OPEN_FILE click event and hover text,
        // and it is appended to the green prefix so only the path carries these events.
        val clickablePath = StringTextComponent(absolutePath).func_240700_a_ { style: Style ->
            style.func_240712_a_(TextFormatting.AQUA)
                .func_244282_c(true)
                .func_240715_a_(
                    ClickEvent(
                        ClickEvent.Action.OPEN_FILE,
                        absolutePath,
                    )
                )
                .func_240716_a_(
                    HoverEvent(
                        HoverEvent.Action.field_230550_a_,
                        StringTextComponent("Click to open this configuration snapshot."),
                    )
                )
        }
        show(
            StringTextComponent("Exported a configuration snapshot to ")
                .func_240699_a_(TextFormatting.GREEN)
                .func_230529_a_(clickablePath)
        )
    }

    private fun show(message: ITextComponent) {
        Minecraft.func_71410_x().field_71456_v.func_146158_b().func_146227_a(message)
    }

    @Throws(IOException::class)
    private fun export(input: ZombieAiSettings): Path {
        // The snapshot is rendered from input.normalized(), not from the raw settings passed in.
        val value = input.normalized()
        val directory = Minecraft.func_71410_x().field_71412_D.toPath()
            .resolve("config")
            .resolve("configurablezombieai")
            .resolve("exports")
        // Creates the exports folder and any missing parent folders, and does nothing if they
        // already exist.
        Files.createDirectories(directory)
        val baseName = "configurablezombieai-${exportTime.format(LocalDateTime.now())}"
        var file = directory.resolve("$baseName.toml")
        var suffix = 2
        // Probes for a free name: base.toml first, then base-2.toml, base-3.toml and so on. For
        // example, a third export within the same second ends up as base-3.toml.
        while (Files.exists(file)) {
            file = directory.resolve("$baseName-${suffix++}.toml")
        }

        val text = renderToml(value)
        // CREATE_NEW makes the write throw an IOException instead of overwriting if a file with
        // the chosen name appears after the existence check. That exception reaches
        // performAuthorizedAction.
        Files.write(
            file,
            text.toByteArray(StandardCharsets.UTF_8),
            StandardOpenOption.CREATE_NEW,
            StandardOpenOption.WRITE,
        )
        return file
    }

    /**
     * Locale.ROOT keeps dots as decimal separators whatever the player's locale, and %n writes the
     * platform line separator. %.6f rounds to six decimals, so 0.1234567 becomes 0.123457. The
     * twelve arguments must match the placeholders in order: three booleans, three decimals, the
     * switch boolean, the integer interval for %d, then four decimals.
     */
    private fun renderToml(value: ZombieAiSettings): String = String.format(
        Locale.ROOT,
        "# Configurable Zombie AI configuration snapshot%n" +
            "# Import values manually into the Zombie AI preset or through the in-game editor.%n" +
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
            "closer_than_current_target_bias = %.6f%n",
        value.modEnabled,
        value.ignoreLineOfSight,
        value.disableZombieDespawn,
        value.viewDistance,
        value.acquisitionDistanceVariability,
        value.acquisitionClosestChancePercent,
        value.switchEnabled,
        value.switchIntervalTicks,
        value.switchSearchRadius,
        value.switchTargetBias,
        value.switchCurrentTargetBias,
        value.switchCloserThanCurrentBias,
    )
}
