/*
 * Gives callers a fixed entry point for the three config screens. Each call forwards its arguments
 * unchanged to the provider that ConfigUiProviderLoader creates on first use. worldSettings
 * defaults saveConsumer to null and passes that null through.
 */
package evrelia.mods.configurablezombieai.configui

import net.minecraft.client.gui.screens.Screen
import evrelia.mods.configurablezombieai.config.ZombieAiSettings

object ConfigUi {
    fun selection(parent: Screen?): Screen {
        return ConfigUiProviderLoader.provider.createSelectionScreen(parent)
    }

    fun operationalSettings(parent: Screen?): Screen {
        return ConfigUiProviderLoader.provider.createOperationalSettingsScreen(parent)
    }

    fun worldSettings(
        parent: Screen?,
        settings: ZombieAiSettings,
        mode: WorldConfigMode,
        saveConsumer: ((ZombieAiSettings) -> Unit)? = null
    ): Screen {
        return ConfigUiProviderLoader.provider.createWorldSettingsScreen(
            parent,
            settings,
            mode,
            saveConsumer
        )
    }
}
