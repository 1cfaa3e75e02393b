// Stand-in for YACL's OptionGroup (written from this project's callers; not the real class).
package dev.isxander.yacl3.api

import net.minecraft.network.chat.Component

/** A titled block of options inside a category that can start collapsed. */
class OptionGroup private constructor(
    val name: Component,
    val description: OptionDescription?,
    val options: List<Option<*>>,
    val collapsed: Boolean,
) {
    class Builder {
        private var name: Component = Component.empty()
        private var description: OptionDescription? = null
        private val options = mutableListOf<Option<*>>()
        private var collapsed = false

        fun name(name: Component): Builder = apply { this.name = name }

        fun description(description: OptionDescription): Builder = apply { this.description = description }

        fun options(options: Collection<Option<*>>): Builder = apply { this.options += options }

        fun collapsed(collapsed: Boolean): Builder = apply { this.collapsed = collapsed }

        fun build(): OptionGroup = OptionGroup(name, description, options.toList(), collapsed)
    }

    companion object {
        @JvmStatic
        fun createBuilder(): Builder = Builder()
    }
}
