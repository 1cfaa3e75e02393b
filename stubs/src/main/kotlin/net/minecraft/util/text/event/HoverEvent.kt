// Stand-in for Forge 1.16's HoverEvent (written from this project's callers; not the real class).
package net.minecraft.util.text.event

import net.minecraft.network.chat.Component

/** Older hover event form: an action and its text; Style turns it into the current HoverEvent. */
class HoverEvent(val action: Action, val value: Component) {
    class Action private constructor(val name: String) {
        companion object {
            /** Shows a text. */
            @JvmField val field_230550_a_ = Action("show_text")
        }
    }
}
