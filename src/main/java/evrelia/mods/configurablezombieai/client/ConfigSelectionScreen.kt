/*
 * Presents the mod's configuration menu with two buttons. One opens the new-world default preset
 * editor and the other opens the operational settings screen, each with this screen as parent so
 * that closing returns here. Callers get the screen through create, which delegates to
 * ConfigUi.selection rather than building this class directly.
 */
package evrelia.mods.configurablezombieai.client

import kotlin.math.min
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import evrelia.mods.configurablezombieai.config.ZombieAiDefaultConfig
import evrelia.mods.configurablezombieai.configui.ConfigUi

class ConfigSelectionScreen private constructor(private val parent: Screen?) : Screen(Component.literal("Configurable Zombie AI Configuration")) {
    companion object {
        fun create(parent: Screen?): Screen = ConfigUi.selection(parent)
    }

    override fun init() {
        val buttonWidth = min(260, width - 40)
        val x = (width - buttonWidth) / 2
        // The first button sits 35 above the centre and the second 10 below it, leaving room for
        // the grey caption drawn above each at the centre minus 50 and minus 5.
        val firstY = height / 2 - 35
        addRenderableWidget(Button.builder(Component.literal("Default Zombie AI Preset")) {
            minecraft?.czaiSetScreen(
                WorldSettingsScreen.defaultPreset(this, ZombieAiDefaultConfig.defaultsForNewWorld()) { settings ->
                    ZombieAiDefaultConfig.save(settings)
                    ClientPresetState.showMessage(Component.literal("Saved the default Zombie AI preset used by newly created worlds."), true)
                }
            )
        }.bounds(x, firstY, buttonWidth, 20).build())
        addRenderableWidget(Button.builder(Component.literal("Mod Settings")) {
            minecraft?.czaiSetScreen(OperationalConfigScreen(this))
        }.bounds(x, firstY + 45, buttonWidth, 20).build())
    }

    override fun onClose() {
        minecraft?.czaiSetScreen(parent)
    }

    override fun extractRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partialTick: Float) {
        // -1 is opaque white as an ARGB int.
        graphics.centeredText(font, title, width / 2, 35, -1)
        graphics.centeredText(font, Component.literal("Defaults copied into newly created worlds"), width / 2, height / 2 - 50, 0xFFA0A0A0.toInt())
        graphics.centeredText(font, Component.literal("Logging and other operational settings"), width / 2, height / 2 - 5, 0xFFA0A0A0.toInt())
        super.extractRenderState(graphics, mouseX, mouseY, partialTick)
    }
}
