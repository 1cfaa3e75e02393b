/*
 * Builds the top-level chooser screen for the mod's configuration, with one button for the default
 * Zombie AI preset and one for the operational mod settings. Each button opens its editor and
 * passes the chooser itself as that editor's parent, so backing out of the editor returns here.
 * The chooser holds no values of its own, so its save handler does nothing.
 */
package evrelia.mods.configurablezombieai.configui.yacl

import dev.isxander.yacl3.api.ConfigCategory
import dev.isxander.yacl3.api.YetAnotherConfigLib
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.Screen
import evrelia.mods.configurablezombieai.client.ClientPresetState
import evrelia.mods.configurablezombieai.client.czaiSetScreen
import evrelia.mods.configurablezombieai.config.ZombieAiDefaultConfig
import evrelia.mods.configurablezombieai.configui.ConfigUi
import evrelia.mods.configurablezombieai.configui.WorldConfigMode
import evrelia.mods.configurablezombieai.configui.yacl.YaclUiComponents.action
import evrelia.mods.configurablezombieai.configui.yacl.YaclUiComponents.text

object YaclSelectionScreenFactory {
    fun create(parent: Screen?): Screen =
        YetAnotherConfigLib.createBuilder()
            .title(text("Configurable Zombie AI Configuration"))
            .category(
                ConfigCategory.createBuilder()
                    .name(text("Configuration"))
                    .tooltip(text("Choose which Configurable Zombie AI settings to edit."))
                    .option(
                        action(
                            name = "Default Zombie AI Preset",
                            buttonText = "Open editor",
                            descriptionText = "Configure the Zombie AI values copied into every newly created world."
                        ) { screen ->
                            Minecraft.getInstance().czaiSetScreen(
                                ConfigUi.worldSettings(
                                    parent = screen,
                                    settings = ZombieAiDefaultConfig.defaultsForNewWorld(),
                                    mode = WorldConfigMode.DEFAULT_PRESET,
                                    saveConsumer = { updated ->
                                        ZombieAiDefaultConfig.save(updated)
                                        ClientPresetState.showMessage(
                                            text("Saved the default Zombie AI preset used by newly created worlds."),
                                            true
                                        )
                                    }
                                )
                            )
                        }
                    )
                    .option(
                        action(
                            name = "Mod Settings",
                            buttonText = "Open editor",
                            descriptionText = "Configure audit logging, preset transfer limits, storage, and snapshot history."
                        ) { screen ->
                            Minecraft.getInstance().czaiSetScreen(ConfigUi.operationalSettings(screen))
                        }
                    )
                    .build()
            )
            .save { }
            .build()
            .generateScreen(parent)
}
