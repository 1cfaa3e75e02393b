/*
 * Implements ConfigUiProvider for YACL by forwarding each of the three screen requests to a
 * matching YACL screen factory. It passes the parent screen and other arguments through unchanged
 * and keeps no state of its own.
 */
package evrelia.mods.configurablezombieai.configui.yacl

import net.minecraft.client.gui.screens.Screen
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.configui.ConfigUiProvider
import evrelia.mods.configurablezombieai.configui.WorldConfigMode

class YaclConfigUiProvider : ConfigUiProvider {
    override fun createSelectionScreen(parent: Screen?): Screen =
        YaclSelectionScreenFactory.create(parent)

    /**
     * saveConsumer may be null and is passed to the factory unchanged along with mode, so the
     * factory decides what happens when no consumer is given.
     */
    override fun createWorldSettingsScreen(
        parent: Screen?,
        initialSettings: ZombieAiSettings,
        mode: WorldConfigMode,
        saveConsumer: ((ZombieAiSettings) -> Unit)?,
    ): Screen = YaclWorldSettingsScreenFactory.create(parent, initialSettings, mode, saveConsumer)

    override fun createOperationalSettingsScreen(parent: Screen?): Screen =
        YaclOperationalSettingsScreenFactory.create(parent)
}
