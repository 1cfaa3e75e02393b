/*
 * Contract that a packaged UI implementation fulfils. ConfigUi routes every screen request here,
 * and the world screen also receives starting values, a mode and an optional save callback.
 */
package evrelia.mods.configurablezombieai.configui

import net.minecraft.client.gui.screens.Screen
import evrelia.mods.configurablezombieai.config.ZombieAiSettings

interface ConfigUiProvider {
    fun createSelectionScreen(parent: Screen?): Screen

    fun createWorldSettingsScreen(
        parent: Screen?,
        initialSettings: ZombieAiSettings,
        mode: WorldConfigMode,
        saveConsumer: ((ZombieAiSettings) -> Unit)?
    ): Screen

    fun createOperationalSettingsScreen(parent: Screen?): Screen
}
