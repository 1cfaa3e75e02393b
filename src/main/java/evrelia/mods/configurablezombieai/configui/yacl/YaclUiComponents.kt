/*
 * Converts plain strings into the Minecraft components and YACL descriptions used by the option
 * and screen builders, and wraps callbacks as button options.
 */
package evrelia.mods.configurablezombieai.configui.yacl

import dev.isxander.yacl3.api.ButtonOption
import dev.isxander.yacl3.api.OptionDescription
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

/**
 * Small Minecraft component and action helpers shared by the option and category builders.
 */
internal object YaclUiComponents {
    /**
     * Literal text, so the string is shown as given and is not looked up as a translation key.
     */
    fun text(value: String): Component = Component.literal(value)

    fun description(value: String): OptionDescription = OptionDescription.of(text(value))

    fun action(
        name: String,
        buttonText: String,
        descriptionText: String,
        action: (Screen) -> Unit
    ): ButtonOption = ButtonOption.createBuilder()
        .name(text(name))
        .text(text(buttonText))
        .description(description(descriptionText))
        .action { screen, _ -> action(screen) }
        .build()
}
