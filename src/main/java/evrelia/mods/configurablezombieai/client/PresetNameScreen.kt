/*
 * Asks for a preset name, prefilled with initialName, and hands the text to consumer only when
 * ZombieAiPreset.isValidName accepts it. Save calls submit. Cancel and onClose both return to
 * parent through czaiSetScreen. submit never closes the screen itself, so an invalid Save leaves
 * the screen open with nothing changed. While the text is invalid, a red hint is drawn under the
 * buttons on every frame.
 */
package evrelia.mods.configurablezombieai.client

import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.components.EditBox
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import evrelia.mods.configurablezombieai.preset.ZombieAiPreset
import kotlin.math.min

class PresetNameScreen(
    private val parent: Screen?,
    title: Component,
    private val initialName: String,
    private val consumer: (String) -> Unit,
) : Screen(title) {

    /**
     * Assigned in init, and read by extractRenderState and submit, so those rely on init having
     * run first.
     */
    private lateinit var nameField: EditBox

    override fun init() {
        // The field is at most 300 wide and keeps a 20-pixel margin on each side on narrow
        // screens; a width of 250 gives 210.
        val fieldWidth = min(300, width - 40)
        nameField = EditBox(font, (width - fieldWidth) / 2, height / 2 - 20, fieldWidth, 20, Component.literal("Preset name")).apply {
            setMaxLength(ZombieAiPreset.MAX_NAME_CHARACTERS)
            value = initialName
            isFocused = true
        }
        addRenderableWidget(nameField)
        // Two 100-wide buttons with an 8-pixel gap, centred: Save starts at centre − 104 and
        // Cancel at centre + 4.
        addRenderableWidget(Button.builder(Component.literal("Save")) { submit() }
            .bounds(width / 2 - 104, height / 2 + 15, 100, 20).build())
        addRenderableWidget(Button.builder(Component.literal("Cancel")) { onClose() }
            .bounds(width / 2 + 4, height / 2 + 15, 100, 20).build())
    }

    private fun submit() {
        val value = nameField.value
        if (ZombieAiPreset.isValidName(value)) consumer(value)
    }

    override fun extractRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partialTick: Float) {
        graphics.centeredText(font, title, width / 2, height / 2 - 55, 0xFFFFFFFF.toInt())
        graphics.centeredText(
            font,
            Component.literal("Names need not be unique; UUIDs identify presets."),
            width / 2,
            height / 2 - 40,
            0xFFA0A0A0.toInt(),
        )
        // Checked again on every frame, so the hint disappears as soon as the text becomes valid.
        if (ZombieAiPreset.isValidName(nameField.value).not()) {
            graphics.centeredText(font, Component.literal("Enter 1–64 visible characters."), width / 2, height / 2 + 42, 0xFFFF5555.toInt())
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick)
    }

    /**
     * parent may be null and is passed on as it is.
     */
    override fun onClose() {
        minecraft?.czaiSetScreen(parent)
    }

    override fun isPauseScreen(): Boolean = false
}
