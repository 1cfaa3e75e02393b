// Stand-in for Minecraft's MutableComponent (written from this project's callers; not the real class).
package net.minecraft.network.chat

import net.minecraft.ChatFormatting

/** A component whose style and siblings can be changed; every change returns this component. */
open class MutableComponent(
    override val contents: String,
    override var style: Style = Style.EMPTY,
    override val siblings: MutableList<Component> = mutableListOf(),
) : Component {
    fun append(sibling: Component): MutableComponent = apply { siblings += sibling }
    fun append(text: String): MutableComponent = append(Component.literal(text))
    fun withStyle(style: Style): MutableComponent = apply { this.style = style }
    fun withStyle(update: (Style) -> Style): MutableComponent = withStyle(update(style))
    fun withStyle(vararg formats: ChatFormatting): MutableComponent =
        withStyle(formats.fold(style) { current, format -> current.applyFormat(format) })

    override fun toString(): String = string

    // Older names used by the other-version files
    fun func_240699_a_(format: ChatFormatting): MutableComponent = withStyle(format)
    fun func_240700_a_(update: (Style) -> Style): MutableComponent = withStyle(update)
    fun func_230529_a_(sibling: Component): MutableComponent = append(sibling)
}
