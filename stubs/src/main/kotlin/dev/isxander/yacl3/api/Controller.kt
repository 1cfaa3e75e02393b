// Stand-in for YACL's controller interfaces (written from this project's callers; not the real classes).
package dev.isxander.yacl3.api

import net.minecraft.network.chat.Component

/** How an option's value is shown and changed on the screen. */
interface Controller<T> {
    fun format(value: T): Component

    /** The value after one click (toggles and choices), or null when the value is typed instead. */
    fun next(value: T): T? = null

    /** The typed [text] as a value within the allowed range, or null when it is not valid. */
    fun parse(text: String): T? = null
}

/** Builds the controller of one option. */
fun interface ControllerBuilder<T> {
    fun build(): Controller<T>
}
