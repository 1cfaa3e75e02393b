/*
 * Hooks into Mod Menu: opening this mod's config builds ConfigSelectionScreen with the previous
 * screen as its parent.
 */
package evrelia.mods.configurablezombieai.platform

import com.terraformersmc.modmenu.api.ConfigScreenFactory
import com.terraformersmc.modmenu.api.ModMenuApi

import evrelia.mods.configurablezombieai.client.ConfigSelectionScreen

class ModMenuIntegration : ModMenuApi {
    override fun getModConfigScreenFactory() = ConfigScreenFactory { parent ->
        ConfigSelectionScreen.create(parent)
    }
}
