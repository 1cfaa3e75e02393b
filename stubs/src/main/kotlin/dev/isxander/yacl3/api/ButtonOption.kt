// Stand-in for YACL's ButtonOption (written from this project's callers; not the real class).
package dev.isxander.yacl3.api

import dev.isxander.yacl3.gui.GeneratedConfigScreen
import net.minecraft.network.chat.Component

/** An option that is a button: clicking it runs its action with the screen it is on. */
class ButtonOption private constructor(
    override val name: Component,
    val text: Component,
    override val description: OptionDescription?,
    val action: (GeneratedConfigScreen, ButtonOption) -> Unit,
) : Option<Unit> {
    override val controller: Controller<Unit> = object : Controller<Unit> {
        override fun format(value: Unit): Component = text
    }

    override fun pendingValue() = Unit

    override fun requestSet(value: Unit) = Unit

    override fun applyValue() = Unit

    class Builder {
        private var name: Component = Component.empty()
        private var text: Component = Component.empty()
        private var description: OptionDescription? = null
        private var action: (GeneratedConfigScreen, ButtonOption) -> Unit = { _, _ -> }

        fun name(name: Component): Builder = apply { this.name = name }

        fun text(text: Component): Builder = apply { this.text = text }

        fun description(description: OptionDescription): Builder = apply { this.description = description }

        fun action(action: (GeneratedConfigScreen, ButtonOption) -> Unit): Builder = apply { this.action = action }

        fun build(): ButtonOption = ButtonOption(name, text, description, action)
    }

    companion object {
        @JvmStatic
        fun createBuilder(): Builder = Builder()
    }
}
