// Stand-in for Minecraft's Component (written from this project's callers; not the real class).
package net.minecraft.network.chat

/** A piece of chat text: its own text, a style and appended siblings. */
interface Component {
    /** Own text of this component, without siblings. */
    val contents: String
    val style: Style
    val siblings: List<Component>

    /** The plain text of this component and all its siblings (Java: getString()). */
    val string: String
        get() = buildString { visit { text, _ -> append(text) } }

    /** Calls [action] with each piece of text in order, with its effective style. */
    fun visit(parent: Style = Style.EMPTY, action: (String, Style) -> Unit) {
        val own = merge(parent, style)
        if (contents.isNotEmpty()) action(contents, own)
        siblings.forEach { it.visit(own, action) }
    }

    fun copy(): MutableComponent = MutableComponent(contents, style, siblings.toMutableList())

    // Older name used by the other-version files
    fun func_230532_e_(): MutableComponent = copy()

    companion object {
        @JvmStatic fun literal(text: String): MutableComponent = MutableComponent(text)
        @JvmStatic fun empty(): MutableComponent = MutableComponent("")

        private fun merge(parent: Style, child: Style) = Style(
            child.color ?: parent.color,
            child.bold || parent.bold,
            child.underlined || parent.underlined,
            child.clickEvent ?: parent.clickEvent,
            child.hoverEvent ?: parent.hoverEvent,
        )
    }
}
