// Stand-in for Forge 1.16's ClickEvent (written from this project's callers; not the real class).
package net.minecraft.util.text.event

/** Older click event form: an action and its value; Style turns it into the current ClickEvent. */
class ClickEvent(val action: Action, val value: String) {
    enum class Action { OPEN_FILE }
}
