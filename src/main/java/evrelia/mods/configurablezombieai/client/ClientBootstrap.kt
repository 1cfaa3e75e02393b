/*
 * Registers a Forge configuration GUI factory during client setup, so that the mod's configuration
 * entry builds ConfigSelectionScreen from the screen it was opened from, and then logs that the
 * registration happened.
 */
package evrelia.mods.configurablezombieai.client

import java.util.function.BiFunction

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screen.Screen
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.api.distmarker.OnlyIn
import net.minecraftforge.fml.ExtensionPoint
import net.minecraftforge.fml.ModLoadingContext

import evrelia.mods.configurablezombieai.ConfigurableZombieAI

@OnlyIn(Dist.CLIENT)
internal object ClientBootstrap {
    /**
     * Registers the configuration screen factory that opens the CZAI configuration selection screen.
     */
    fun initialize() {
        ModLoadingContext.get().registerExtensionPoint(
            ExtensionPoint.CONFIGGUIFACTORY
        ) {
            // The factory ignores the Minecraft argument and passes only the parent screen to
            // ConfigSelectionScreen.create.
            BiFunction<Minecraft, Screen, Screen> { _, parent -> ConfigSelectionScreen.create(parent) }
        }

        ConfigurableZombieAI.LOGGER.info("Registered the two-part CZAI configuration screen")
    }
}
