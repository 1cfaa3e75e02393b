// Stand-in for YACL's YetAnotherConfigLib (written from this project's callers; not the real class).
package dev.isxander.yacl3.api

import dev.isxander.yacl3.gui.GeneratedConfigScreen
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

/** A titled set of categories with a save handler, turned into a working screen by [generateScreen]. */
class YetAnotherConfigLib private constructor(
    val title: Component,
    val categories: List<ConfigCategory>,
    val saveFunction: () -> Unit,
) {
    fun generateScreen(parent: Screen?): Screen = GeneratedConfigScreen(this, parent)

    class Builder {
        private var title: Component = Component.empty()
        private val categories = mutableListOf<ConfigCategory>()
        private var save: () -> Unit = {}

        fun title(title: Component): Builder = apply { this.title = title }

        fun category(category: ConfigCategory): Builder = apply { categories += category }

        /** Adds the category that [category] builds only when [condition] holds. */
        fun categoryIf(condition: Boolean, category: () -> ConfigCategory): Builder = apply { if (condition) categories += category() }

        fun save(save: () -> Unit): Builder = apply { this.save = save }

        fun build(): YetAnotherConfigLib = YetAnotherConfigLib(title, categories.toList(), save)
    }

    companion object {
        @JvmStatic
        fun createBuilder(): Builder = Builder()
    }
}
