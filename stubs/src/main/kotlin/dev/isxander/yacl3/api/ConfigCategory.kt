// Stand-in for YACL's ConfigCategory (written from this project's callers; not the real class).
package dev.isxander.yacl3.api

import net.minecraft.network.chat.Component

/** One tab of a generated screen: its own options first, then its groups. */
class ConfigCategory private constructor(
    val name: Component,
    val tooltip: Component?,
    val options: List<Option<*>>,
    val groups: List<OptionGroup>,
) {
    /** Every option of the category, inside groups or not. */
    fun allOptions(): List<Option<*>> = options + groups.flatMap { it.options }

    class Builder {
        private var name: Component = Component.empty()
        private var tooltip: Component? = null
        private val options = mutableListOf<Option<*>>()
        private val groups = mutableListOf<OptionGroup>()

        fun name(name: Component): Builder = apply { this.name = name }

        fun tooltip(tooltip: Component): Builder = apply { this.tooltip = tooltip }

        fun option(option: Option<*>): Builder = apply { options += option }

        fun options(options: Collection<Option<*>>): Builder = apply { this.options += options }

        fun group(group: OptionGroup): Builder = apply { groups += group }

        fun build(): ConfigCategory = ConfigCategory(name, tooltip, options.toList(), groups.toList())
    }

    companion object {
        @JvmStatic
        fun createBuilder(): Builder = Builder()
    }
}
