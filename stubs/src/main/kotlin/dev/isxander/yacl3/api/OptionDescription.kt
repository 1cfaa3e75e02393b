// Stand-in for YACL's OptionDescription (written from this project's callers; not the real class).
package dev.isxander.yacl3.api

import net.minecraft.network.chat.Component

/** The description text shown for an option or a group. */
class OptionDescription private constructor(val text: Component) {
    companion object {
        @JvmStatic
        fun of(text: Component): OptionDescription = OptionDescription(text)
    }
}
