/*
 * Builds a YetAnotherConfigLib screen for editing Zombie AI settings, starting from a normalized
 * copy of the given settings. One shared WorldSettingsOptions draft feeds three categories that
 * are always shown, plus a World Tools category that appears only when the mode edits the live
 * world. On save, the draft's pending values either go to the server, with the screen left open,
 * or go to the optional consumer, after which the parent screen is shown again.
 */
package evrelia.mods.configurablezombieai.configui.yacl

import dev.isxander.yacl3.api.ConfigCategory
import dev.isxander.yacl3.api.Option
import dev.isxander.yacl3.api.YetAnotherConfigLib

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.Screen

import evrelia.mods.configurablezombieai.client.ClientConfigExport
import evrelia.mods.configurablezombieai.client.ClientPresetState
import evrelia.mods.configurablezombieai.client.czaiSetScreen
import evrelia.mods.configurablezombieai.client.PresetManagerScreen
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.configui.WorldConfigMode
import evrelia.mods.configurablezombieai.network.ClientNetwork

internal object YaclWorldSettingsScreenFactory {
    fun create(
        parent: Screen?,
        initialSettings: ZombieAiSettings,
        mode: WorldConfigMode,
        saveConsumer: ((ZombieAiSettings) -> Unit)?,
    ): Screen {
        // Normalizing first means the draft and the Restore action in worldTools both start from
        // the same baseline.
        val initial = initialSettings.normalized()
        // All categories read and write this single draft, so an edit in one tab shows up in
        // pendingSettings() everywhere.
        val options = WorldSettingsOptions(WorldSettingsDraft(initial))
        return YetAnotherConfigLib.createBuilder()
            .title(YaclUiComponents.text(mode.title))
            .category(category("General", "Master behavior, perception, despawning, and follow range.", options.general))
            .category(category("Target Acquisition", "Control how zombies choose a target when acquiring one.", options.acquisition))
            .category(category("Target Switching", "Control periodic target reconsideration and candidate scoring.", options.switching))
            .categoryIf(mode.editsLiveWorld) {
                // Receives the same normalized `initial`, so Restore returns to exactly what the
                // draft started with.
                worldTools(options, initial)
            }
            .save {
                // Read at save time, so the result includes every edit made in any tab since the
                // screen opened.
                val updated = options.pendingSettings()
                // For a live world the settings are only sent; no screen change happens here.
                if (mode.editsLiveWorld) ClientNetwork.saveSettings(updated)
                else {
                    // A null consumer means the values are dropped, but the screen still returns
                    // to `parent`, which may itself be null.
                    saveConsumer?.invoke(updated)
                    Minecraft.getInstance().czaiSetScreen(parent)
                }
            }
            .build()
            .generateScreen(parent)
    }

    /**
     * Wraps a prepared option list in a named category with a tooltip; the list's order becomes
     * the display order.
     */
    private fun category(name: String, tooltip: String, options: List<Option<*>>): ConfigCategory =
        ConfigCategory.createBuilder()
            .name(YaclUiComponents.text(name))
            .tooltip(YaclUiComponents.text(tooltip))
            .options(options)
            .build()


    /**
     * Each of the four actions works on the current draft or the opening values: Restore requests
     * `initial`, Export and Preset manager use pendingSettings(), and Snapshots only sends a
     * request to the server. The Preset manager action gets the screen it was opened from and
     * passes it on as the preset screen's parent.
     */
    private fun worldTools(options: WorldSettingsOptions, initial: ZombieAiSettings): ConfigCategory =
        ConfigCategory.createBuilder()
            .name(YaclUiComponents.text("World Tools"))
            .tooltip(YaclUiComponents.text("Work with the current values, presets, and automatic history."))
            .option(YaclUiComponents.action(
                "Restore opening values",
                "Restore",
                "Return every field to the values received when this editor opened.",
            ) { options.request(initial) })
            .option(YaclUiComponents.action(
                "Export configuration",
                "Export",
                "Write the values currently shown in this editor to a local TOML snapshot.",
            ) {
                // Any exception from writing the snapshot is caught and turned into an on-screen
                // failure message; the boolean sent with the message is true on success and false
                // here.
                try {
                    ClientConfigExport.export(options.pendingSettings())
                    ClientPresetState.showMessage(YaclUiComponents.text("Exported the current Zombie AI settings."), true)
                } catch (e: Exception) {
                    ClientPresetState.showMessage(YaclUiComponents.text("Could not export the configuration snapshot."), false)
                }
            })
            .option(YaclUiComponents.action(
                "Preset manager",
                "Open presets",
                "Create, edit, import, export, reorder, and apply Zombie AI presets.",
            ) { parent ->
                Minecraft.getInstance().czaiSetScreen(PresetManagerScreen.create(parent, options.pendingSettings()))
            })
            .option(YaclUiComponents.action(
                "World snapshots",
                "Open snapshots",
                "View or restore the immutable history captured before world-setting changes.",
            ) { ClientNetwork.requestWorldSnapshots() })
            .build()
}
