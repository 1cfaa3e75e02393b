// Stand-in for the screen YACL generates (written from this project's callers; not the real class).
package dev.isxander.yacl3.gui

import dev.isxander.yacl3.api.ButtonOption
import dev.isxander.yacl3.api.Option
import dev.isxander.yacl3.api.OptionGroup
import dev.isxander.yacl3.api.YetAnotherConfigLib
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.components.EditBox
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

/**
 * One tab button per category, then a row per option of the open category (toggles and choices are
 * clicked, numbers and text are typed), a header button per group that folds it, and Save Changes /
 * Cancel. Save writes every pending value through its binding, then runs the save handler.
 */
class GeneratedConfigScreen(private val config: YetAnotherConfigLib, private val parent: Screen?) : Screen(config.title) {
    private var category = 0
    private val collapsed = mutableMapOf<OptionGroup, Boolean>()

    override fun init() {
        val tabWidth = (width - 20) / maxOf(1, config.categories.size)
        config.categories.forEachIndexed { index, value ->
            addRenderableWidget(Button.builder(value.name) {
                category = index
                rebuildWidgets()
            }.bounds(10 + index * tabWidth, 24, tabWidth - 2, 20).build()).active = index != category
        }
        var y = 50
        val open = config.categories.getOrNull(category)
        open?.options?.forEach { y = addRow(it, y) }
        open?.groups?.forEach { group ->
            val folded = collapsed.getOrPut(group) { group.collapsed }
            addRenderableWidget(Button.builder(Component.literal((if (folded) "▶ " else "▼ ") + group.name.string)) {
                collapsed[group] = !folded
                rebuildWidgets()
            }.bounds(10, y, width - 20, 20).build())
            y += 22
            if (!folded) group.options.forEach { y = addRow(it, y) }
        }
        addRenderableWidget(Button.builder(Component.literal("Save Changes")) { save() }
            .bounds(width / 2 - 154, height - 26, 150, 20).build())
        addRenderableWidget(Button.builder(Component.literal("Cancel")) { onClose() }
            .bounds(width / 2 + 4, height - 26, 150, 20).build())
    }

    private fun <T> addRow(option: Option<T>, y: Int): Int {
        val x = width / 2
        val rowWidth = width / 2 - 10
        addRenderableWidget(
            when {
                option is ButtonOption -> ActionButton(option, x, y, rowWidth) {
                    option.action(this, option)
                    // The action may have loaded new pending values into this screen.
                    if (minecraft?.screen === this) rebuildWidgets()
                }
                option.controller.next(option.pendingValue()) != null -> OptionButton(option, x, y, rowWidth)
                else -> OptionField(font, option, x, y, rowWidth)
            }.also { widget -> option.description?.let { widget.setTooltip(net.minecraft.client.gui.components.Tooltip.create(it.text)) } },
        )
        return y + 22
    }

    private fun save() {
        config.categories.flatMap { it.allOptions() }.forEach { it.applyValue() }
        config.saveFunction()
        if (minecraft?.screen === this) rebuildWidgets()
    }

    override fun extractRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partialTick: Float) {
        graphics.centeredText(font, title, width / 2, 8, -1)
        super.extractRenderState(graphics, mouseX, mouseY, partialTick)
    }

    override fun onClose() {
        minecraft?.setScreen(parent)
    }

    /** The button of a button option; its message is the option's name, the option's text is on the button. */
    class ActionButton(val option: ButtonOption, x: Int, y: Int, width: Int, onPress: OnPress) :
        Button(x, y, width, 20, option.name, onPress)

    /** A clicked option (toggle or choice); its message is the option's name, [valueText] its pending value. */
    class OptionButton<T>(val option: Option<T>, x: Int, y: Int, width: Int) : AbstractWidget(x, y, width, 20, option.name) {
        fun valueText(): String = option.controller.format(option.pendingValue()).string

        override fun onClick(event: MouseButtonEvent, doubleClick: Boolean) {
            option.controller.next(option.pendingValue())?.let(option::requestSet)
        }

        override fun extractWidgetRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partialTick: Float) =
            graphics.text(Font(), option.controller.format(option.pendingValue()), x + 4, y + 6, -1)

        override fun updateWidgetNarration(output: NarrationElementOutput) {
            output.add(message)
            output.add(option.controller.format(option.pendingValue()))
        }
    }

    /** A typed option; text that parses becomes the pending value, other text leaves it unchanged. */
    class OptionField<T>(font: Font, val option: Option<T>, x: Int, y: Int, width: Int) : EditBox(font, x, y, width, 20, option.name) {
        init {
            setMaxLength(512)
            value = option.controller.format(option.pendingValue()).string
            setResponder { text -> option.controller.parse(text)?.let(option::requestSet) }
        }

        fun isValid(): Boolean = option.controller.parse(value) != null
    }
}
