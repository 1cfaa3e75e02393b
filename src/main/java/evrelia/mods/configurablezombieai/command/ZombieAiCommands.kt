/*
 * Registers a Brigadier command tree, open only to game masters, that reports and edits the
 * current world's zombie AI settings, lists and applies presets, restores a protected snapshot,
 * opens client screens and removes zombies. Every single-setting edit goes through update: it
 * reads a snapshot from the world's saved data, applies a copy-based change, normalizes the
 * result, and only when the result differs does it store it, notify the runtime, log the change
 * and confirm in chat. Preset application and snapshot restore are handed to PresetApplication,
 * whose result enum is mapped to a chat message and a return code. Commands return 1 on success or
 * a no-op and 0 on failure, except kill, which returns how many zombies it removed.
 */
package evrelia.mods.configurablezombieai.command

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.BoolArgumentType
import com.mojang.brigadier.arguments.DoubleArgumentType
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import net.minecraft.ChatFormatting
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.commands.arguments.UuidArgument
import net.minecraft.network.chat.ClickEvent
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.HoverEvent
import net.minecraft.network.chat.MutableComponent
import net.minecraft.world.entity.monster.zombie.Zombie
import net.minecraft.world.phys.AABB
import evrelia.mods.configurablezombieai.config.SettingsChangeLogger
import evrelia.mods.configurablezombieai.config.ZombieAiSavedData
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.network.ZombieAiNetwork
import evrelia.mods.configurablezombieai.preset.PresetApplication
import evrelia.mods.configurablezombieai.preset.ZombieAiPresetStore
import evrelia.mods.configurablezombieai.runtime.ZombieAiRuntime
import java.util.Locale
import java.util.UUID

/** Game-master command tree for viewing and changing the per-world zombie AI settings. */
object ZombieAiCommands {
    /**
     * Exposed as a static method so Java code can call it directly on the class.
     */
    @JvmStatic
    fun register(dispatcher: CommandDispatcher<CommandSourceStack>) {
        // Each name gets its own tree from a fresh root call, so both aliases behave the same and
        // share one permission check.
        for (name in listOf("czai", "configurablezombieai")) {
            dispatcher.register(root(name))
        }
    }

    /**
     * The requires gate on the root covers every child node, so no subcommand checks permissions
     * again. A bare root command shows the status.
     */
    private fun root(name: String): LiteralArgumentBuilder<CommandSourceStack> =
        Commands.literal(name)
            .requires(::hasGameMasterPermission)
            .executes { showStatus(it.source) }
            .then(Commands.literal("config_gui").executes { openSettings(it.source) })
            .then(Commands.literal("preset_gui").executes { openPresetSelector(it.source) })
            .then(Commands.literal("status").executes { showStatus(it.source) })
            .then(Commands.literal("enable").executes {
                // The render lambda ignores the settings and just names the requested state for
                // the chat message.
                update(it.source, "command /czai enable", "Mod AI", { s -> s.copy(modEnabled = true) }) { "enabled" }
            })
            .then(Commands.literal("disable").executes {
                update(it.source, "command /czai disable", "Mod AI", { s -> s.copy(modEnabled = false) }) { "disabled" }
            })
            .then(viewDistanceShortcut())
            .then(settingsCommand())
            .then(presetCommand())
            .then(Commands.literal("restore_snapshot").executes { restoreSnapshot(it.source) })
            .then(killCommand())

    /**
     * A top-level alias for set view_distance that has its own argument name and its own origin
     * string for the log.
     */
    private fun viewDistanceShortcut(): LiteralArgumentBuilder<CommandSourceStack> =
        Commands.literal("view_distance")
            .then(Commands.argument("number_of_blocks", DoubleArgumentType.doubleArg(ZombieAiSettings.MIN_DISTANCE, ZombieAiSettings.MAX_DISTANCE))
                .executes {
                    // Brigadier has already rejected values outside MIN_DISTANCE..MAX_DISTANCE, so
                    // only in-range values get here.
                    val value = DoubleArgumentType.getDouble(it, "number_of_blocks")
                    update(it.source, "command /czai view_distance", "View distance",
                        { settings -> settings.copy(viewDistance = value) },
                        { settings -> "${decimal(settings.viewDistance)} blocks" },
                    )
                })

    /**
     * Each child's argument bounds are enforced by the parser, and update normalizes the changed
     * settings again before comparing and storing them.
     */
    private fun settingsCommand(): LiteralArgumentBuilder<CommandSourceStack> =
        Commands.literal("set")
            .then(booleanSetting("ignore_line_of_sight", "Ignore line of sight") { s, v -> s.copy(ignoreLineOfSight = v) })
            .then(booleanSetting("disable_zombie_despawn", "Prevent zombie despawning") { s, v -> s.copy(disableZombieDespawn = v) })
            .then(doubleSetting("view_distance", "View distance", ZombieAiSettings.MIN_DISTANCE, ZombieAiSettings.MAX_DISTANCE, { "${decimal(it.viewDistance)} blocks" }) { s, v -> s.copy(viewDistance = v) })
            .then(doubleSetting("acquisition_distance_variability", "Acquisition distance variability", 0.0, ZombieAiSettings.MAX_DISTANCE, { "${decimal(it.acquisitionDistanceVariability)} blocks" }) { s, v -> s.copy(acquisitionDistanceVariability = v) })
            .then(doubleSetting("acquisition_closest_chance_percent", "Acquisition closest chance", 0.0, 100.0, { "${decimal(it.acquisitionClosestChancePercent)}%" }) { s, v -> s.copy(acquisitionClosestChancePercent = v) })
            .then(booleanSetting("switch_enabled", "Target switching") { s, v -> s.copy(switchEnabled = v) })
            .then(integerSetting("switch_interval_ticks", "Switch interval", ZombieAiSettings.MIN_SWITCH_INTERVAL, ZombieAiSettings.MAX_SWITCH_INTERVAL, { "${it.switchIntervalTicks} ticks" }) { s, v -> s.copy(switchIntervalTicks = v) })
            .then(doubleSetting("switch_search_radius", "Switch search radius", ZombieAiSettings.MIN_DISTANCE, ZombieAiSettings.MAX_DISTANCE, { "${decimal(it.switchSearchRadius)} blocks" }) { s, v -> s.copy(switchSearchRadius = v) })
            .then(doubleSetting("switch_target_bias", "Absolute proximity bias", ZombieAiSettings.MIN_BIAS, ZombieAiSettings.MAX_BIAS, { decimal(it.switchTargetBias) }) { s, v -> s.copy(switchTargetBias = v) })
            .then(doubleSetting("switch_current_target_bias", "Current-target stickiness", ZombieAiSettings.MIN_BIAS, ZombieAiSettings.MAX_BIAS, { decimal(it.switchCurrentTargetBias) }) { s, v -> s.copy(switchCurrentTargetBias = v) })
            .then(doubleSetting("switch_closer_than_current_bias", "Relative improvement bias", ZombieAiSettings.MIN_BIAS, ZombieAiSettings.MAX_BIAS, { decimal(it.switchCloserThanCurrentBias) }) { s, v -> s.copy(switchCloserThanCurrentBias = v) })

    private fun presetCommand(): LiteralArgumentBuilder<CommandSourceStack> =
        Commands.literal("preset")
            .then(Commands.literal("gui").executes { openPresetSelector(it.source) })
            .then(Commands.literal("list")
                .executes { listPresets(it.source, 1) }
                .then(Commands.argument("page", IntegerArgumentType.integer(1, 1_000))
                    .executes { listPresets(it.source, IntegerArgumentType.getInteger(it, "page")) }))
            .then(Commands.literal("apply")
                .then(Commands.argument("uuid", UuidArgument.uuid())
                    .executes { applyPreset(it.source, UuidArgument.getUuid(it, "uuid")) }))
            .then(Commands.literal("restore_snapshot").executes { restoreSnapshot(it.source) })

    /**
     * Returns 0 with a red message when the source is not a player, for example the console or a
     * command block, or when the network layer reports it could not open the screen.
     */
    private fun openSettings(source: CommandSourceStack): Int {
        val player = source.player ?: run {
            direct(source, Component.literal("The world editor can only be opened by a player.").withStyle(ChatFormatting.RED))
            return 0
        }
        // The message reads a false result as the mod being absent on the player's client.
        if (!ZombieAiNetwork.openSettings(player)) {
            direct(source, Component.literal("The world editor requires Configurable Zombie AI on your client.").withStyle(ChatFormatting.RED))
            return 0
        }
        return 1
    }

    /**
     * Works the same way as openSettings, but asks the network layer for the preset selector
     * screen.
     */
    private fun openPresetSelector(source: CommandSourceStack): Int {
        val player = source.player ?: run {
            direct(source, Component.literal("The preset selector can only be opened by a player.").withStyle(ChatFormatting.RED))
            return 0
        }
        if (!ZombieAiNetwork.openPresetSelector(player)) {
            direct(source, Component.literal("The preset selector requires Configurable Zombie AI on your client.").withStyle(ChatFormatting.RED))
            return 0
        }
        return 1
    }

    private fun killCommand(): LiteralArgumentBuilder<CommandSourceStack> =
        Commands.literal("kill")
            .then(Commands.literal("all").executes {
                // Gathers zombies from every loaded level into a list before discarding any, so
                // discard never runs while a level's entity collection is being walked.
                // filterIsInstance also matches every subclass of Zombie.
                val zombies = it.source.server.allLevels.flatMap { level -> level.allEntities.filterIsInstance<Zombie>() }
                zombies.forEach(Zombie::discard)
                direct(it.source, Component.literal("Removed ${zombies.size} zombies.").withStyle(ChatFormatting.GREEN))
                // The return value is the number removed, so 0 when no zombie was found.
                zombies.size
            })
            .then(Commands.literal("radius")
                .then(Commands.argument("blocks", DoubleArgumentType.doubleArg(0.0, ZombieAiSettings.MAX_DISTANCE)).executes {
                    val radius = DoubleArgumentType.getDouble(it, "blocks")
                    // Only zombies in the source's own level are searched, centred on the source
                    // position.
                    val origin = it.source.position
                    // The box is a cube with sides of 2 × radius; the distance filter trims it to
                    // a sphere. With radius 10, a zombie offset by (8, 0, 8) is inside the box but
                    // about 11.3 blocks away, so it is kept alive.
                    val zombies = it.source.level.getEntitiesOfClass(
                        Zombie::class.java,
                        AABB(origin, origin).inflate(radius),
                    ).filter { zombie -> zombie.position().distanceTo(origin) <= radius }
                    zombies.forEach(Zombie::discard)
                    direct(it.source, Component.literal("Removed ${zombies.size} zombies within ${decimal(radius)} blocks.").withStyle(ChatFormatting.GREEN))
                    zombies.size
                }))

    /**
     * Builds set <key> <true|false>; the chat reply names the requested state, not a value read
     * back from the settings.
     */
    private fun booleanSetting(
        key: String,
        label: String,
        apply: (ZombieAiSettings, Boolean) -> ZombieAiSettings,
    ) = Commands.literal(key)
        .then(Commands.argument("value", BoolArgumentType.bool()).executes {
            val value = BoolArgumentType.getBool(it, "value")
            update(
                it.source,
                "command /czai set $key",
                label,
                { settings -> apply(settings, value) },
            ) { if (value) "enabled" else "disabled" }
        })

    /**
     * Builds set <key> <value> for a double field; render formats the stored value after
     * normalization for the reply.
     */
    private fun doubleSetting(
        key: String,
        label: String,
        minimum: Double,
        maximum: Double,
        render: (ZombieAiSettings) -> String,
        apply: (ZombieAiSettings, Double) -> ZombieAiSettings,
    ) = Commands.literal(key)
        .then(Commands.argument("value", DoubleArgumentType.doubleArg(minimum, maximum)).executes {
            val value = DoubleArgumentType.getDouble(it, "value")
            update(it.source, "command /czai set $key", label, { settings -> apply(settings, value) }, render)
        })

    /**
     * Same as doubleSetting but for integer fields such as the switch interval in ticks.
     */
    private fun integerSetting(
        key: String,
        label: String,
        minimum: Int,
        maximum: Int,
        render: (ZombieAiSettings) -> String,
        apply: (ZombieAiSettings, Int) -> ZombieAiSettings,
    ) = Commands.literal(key)
        .then(Commands.argument("value", IntegerArgumentType.integer(minimum, maximum)).executes {
            val value = IntegerArgumentType.getInteger(it, "value")
            update(it.source, "command /czai set $key", label, { settings -> apply(settings, value) }, render)
        })

    /**
     * Shared path for every single-setting edit. origin is the text recorded with the change and
     * in the log, and label names the setting in chat.
     */
    private fun update(
        source: CommandSourceStack,
        origin: String,
        label: String,
        change: (ZombieAiSettings) -> ZombieAiSettings,
        render: (ZombieAiSettings) -> String,
    ): Int {
        // With no saved data for the level it returns 0 and sends no message.
        val data = ZombieAiSavedData.get(source.level) ?: return 0
        val before = data.snapshot()
        // Equality is checked after normalization, so a requested value that normalizes back to
        // the current one counts as a no-op.
        val after = change(before).normalized()
        // A no-op still returns 1 but stores nothing, does not notify the runtime and writes no
        // log entry.
        if (before == after) {
            direct(source, Component.literal("$label is already ${render(after)}.").withStyle(ChatFormatting.YELLOW))
            return 1
        }
        // The new settings are stored first, then the runtime is told about the change, then the
        // log gets both the before and after values.
        data.applyChange(after, actor(source), origin)
        ZombieAiRuntime.onSettingsChanged(source.server)
        SettingsChangeLogger.logWorldChange(actor(source), origin, before, after)
        direct(source, Component.literal("$label changed to ${render(after)}.").withStyle(ChatFormatting.GREEN))
        return 1
    }

    /**
     * Returns 0 with no message when the level has no saved data; otherwise it builds one
     * multi-line message from a single snapshot.
     */
    private fun showStatus(source: CommandSourceStack): Int {
        val settings = ZombieAiSavedData.get(source.level)?.snapshot() ?: return 0
        val status = Component.literal("Configurable Zombie AI — current world\n")
            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
            .append(line("State", if (settings.modEnabled) "enabled" else "disabled"))
            .append(line("View distance", "${decimal(settings.viewDistance)} blocks"))
            .append(line("Ignore line of sight", yesNo(settings.ignoreLineOfSight)))
            .append(line("Prevent despawning", yesNo(settings.disableZombieDespawn)))
            .append(Component.literal("Target acquisition\n").withStyle(ChatFormatting.YELLOW))
            .append(line("  Distance variability", "${decimal(settings.acquisitionDistanceVariability)} blocks"))
            .append(line("  Closest chance", "${decimal(settings.acquisitionClosestChancePercent)}%"))
            .append(Component.literal("Target switching\n").withStyle(ChatFormatting.YELLOW))
            .append(line("  Enabled", yesNo(settings.switchEnabled)))
            .append(line("  Interval", "${settings.switchIntervalTicks} ticks"))
            .append(line("  Search radius", "${decimal(settings.switchSearchRadius)} blocks"))
            .append(line("  Proximity / current / improvement biases", "${decimal(settings.switchTargetBias)} / ${decimal(settings.switchCurrentTargetBias)} / ${decimal(settings.switchCloserThanCurrentBias)}"))
        direct(source, status)
        return 1
    }

    private fun listPresets(source: CommandSourceStack, page: Int): Int {
        // Only presets returned for this call are listed, and an empty result is reported as
        // success rather than as an error.
        val presets = ZombieAiPresetStore.listPresets(false)
        if (presets.isEmpty()) {
            direct(source, Component.literal("No active CZAI presets are saved on this host.").withStyle(ChatFormatting.YELLOW))
            return 1
        }
        // Ceiling division into pages of 10: 23 presets give (23 + 9) / 10 = 3 pages.
        val pageCount = ((presets.size + 9) / 10)
        if (page > pageCount) {
            direct(source, Component.literal("Preset page $page does not exist; choose 1–$pageCount.").withStyle(ChatFormatting.RED))
            return 0
        }
        val message = Component.literal("CZAI presets (${presets.size}) — page $page/$pageCount:\n")
            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
        // For page 3 of 23 presets this skips 20 and shows 3, numbered 21 to 23.
        presets.drop((page - 1) * 10).take(10).forEachIndexed { offset, preset ->
            val number = ((page - 1) * 10) + offset + 1
            // A preset's name is shown in aqua when its checksum was verified and in red when it
            // was not.
            message.append(Component.literal("  $number. ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(preset.name).withStyle(if (preset.checksumVerified) ChatFormatting.AQUA else ChatFormatting.RED))
                .append(Component.literal("  "))
                .append(clickableUuid(preset.id))
            // A newline goes between rows but not after the last one: offset < 9 stops it after
            // the tenth row of a full page, and number < size stops it after the final preset.
            // With 23 presets, page 3 breaks after 21 and 22 but not after 23.
            if (offset < 9 && number < presets.size) {
                message.append("\n")
            }
        }
        direct(source, message)
        return 1
    }

    /**
     * Clicking the UUID copies it to the clipboard, ready to paste into preset apply.
     */
    private fun clickableUuid(id: UUID): MutableComponent =
        Component.literal(id.toString()).withStyle { style ->
            style.withColor(ChatFormatting.GREEN)
                .withUnderlined(true)
                .withClickEvent(ClickEvent.CopyToClipboard(id.toString()))
                .withHoverEvent(HoverEvent.ShowText(Component.literal("Click to copy this preset UUID.")))
        }

    private fun applyPreset(source: CommandSourceStack, id: UUID): Int {
        // The lookup passes the same false flag as the listing, so a UUID missing from the list is
        // rejected here with 0.
        val preset = ZombieAiPresetStore.findPreset(id, false) ?: run {
            direct(source, Component.literal("No active CZAI preset exists with UUID $id.").withStyle(ChatFormatting.RED))
            return 0
        }
        // The origin string records the id of the stored preset that was found, along with the
        // player or source name.
        return when (PresetApplication.apply(
            source.level,
            source.server,
            actor(source),
            "command /czai preset apply ${preset.id}",
            preset.settings,
        )) {
            // The chat message states that the previous settings were saved as a snapshot before
            // the override.
            PresetApplication.Result.APPLIED -> {
                direct(
                    source,
                    Component.literal("Applied '${preset.name}'; previous settings were saved as 'snapshot before last override'.")
                        .withStyle(ChatFormatting.GREEN),
                )
                1
            }
            PresetApplication.Result.ALREADY_APPLIED -> {
                direct(source, Component.literal("Preset '${preset.name}' is already applied.").withStyle(ChatFormatting.YELLOW))
                1
            }
            // Reported as a failure with 0; the message states the settings were left unchanged
            // because the snapshot could not be saved.
            PresetApplication.Result.SNAPSHOT_FAILED -> {
                direct(source, Component.literal("The mandatory pre-override snapshot could not be saved; nothing changed.").withStyle(ChatFormatting.RED))
                0
            }
            PresetApplication.Result.FAILED -> {
                direct(source, Component.literal("Could not apply that preset safely.").withStyle(ChatFormatting.RED))
                0
            }
        }
    }

    /**
     * Any result other than APPLIED or ALREADY_APPLIED, including FAILED, is reported as no
     * snapshot being available and returns 0.
     */
    private fun restoreSnapshot(source: CommandSourceStack): Int =
        when (PresetApplication.restoreProtected(source.level, source.server, actor(source), "command /czai restore_snapshot")) {
            PresetApplication.Result.APPLIED -> {
                direct(source, Component.literal("Restored the protected pre-override snapshot.").withStyle(ChatFormatting.GREEN))
                1
            }
            PresetApplication.Result.ALREADY_APPLIED -> {
                direct(source, Component.literal("The protected snapshot is already applied.").withStyle(ChatFormatting.YELLOW))
                1
            }
            else -> {
                direct(source, Component.literal("No pre-preset override snapshot is available.").withStyle(ChatFormatting.RED))
                0
            }
        }

    /**
     * Builds one status row, a grey label and a white value, with a trailing newline so rows stack
     * in the status message.
     */
    private fun line(label: String, value: String): MutableComponent =
        Component.literal("  $label: ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(value).withStyle(ChatFormatting.WHITE))
            .append("\n")

    private fun yesNo(value: Boolean): String = if (value) "yes" else "no"

    /**
     * Rounds to two decimals with a dot separator in every locale, then trims trailing zeros and
     * the dot: 12.50 gives "12.5", 16.00 gives "16", and 3.14159 gives "3.14".
     */
    private fun decimal(value: Double): String =
        String.format(Locale.ROOT, "%.2f", value).trimEnd('0').trimEnd('.')

    /**
     * Checked once on the root node, so it gates every alias and subcommand.
     */
    private fun hasGameMasterPermission(source: CommandSourceStack): Boolean =
        Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(source)

    /**
     * Uses the player's name when there is one, otherwise the source's text name, for example the
     * console. This is the name stored and logged as the actor.
     */
    private fun actor(source: CommandSourceStack): String =
        source.player?.name?.string ?: source.textName

    /**
     * Every reply goes only to the source that ran the command; no copy is sent to other
     * operators.
     */
    private fun direct(source: CommandSourceStack, message: Component) {
        source.sendSystemMessage(message)
    }
}
