// Stand-in for Cloth Config's list entries (written from this project's callers; not the real classes).
package me.shedaniel.clothconfig2.gui.entries

import java.util.Optional
import java.util.function.Consumer
import java.util.function.Function
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.components.EditBox
import net.minecraft.network.chat.Component

/** One field of a config screen: its current value, its default, an error while the value is unusable. */
abstract class AbstractConfigListEntry<T>(
    val fieldName: Component,
    val defaultValue: T,
    val tooltip: List<Component>,
    private val saveConsumer: Consumer<T>?,
) {
    abstract val value: T
    open val error: Optional<Component> get() = Optional.empty()

    /** Puts the default back. */
    abstract fun reset()

    /** The widget that shows and edits this field. */
    abstract fun widget(font: Font, x: Int, y: Int, width: Int): AbstractWidget

    fun save() = saveConsumer?.accept(value)
}

class BooleanListEntry(name: Component, start: Boolean, default: Boolean, tooltip: List<Component>, save: Consumer<Boolean>?) :
    AbstractConfigListEntry<Boolean>(name, default, tooltip, save) {
    override var value = start
    override fun reset() { value = defaultValue }
    private fun label() = Component.literal("${fieldName.string}: ${if (value) "Yes" else "No"}")
    override fun widget(font: Font, x: Int, y: Int, width: Int) =
        Button(x, y, width, 20, label()) { value = !value; it.message = label() }
}

class SelectionListEntry<T>(
    name: Component, private val values: Array<T>, start: T, default: T, private val names: Function<T, Component>,
    tooltip: List<Component>, save: Consumer<T>?,
) : AbstractConfigListEntry<T>(name, default, tooltip, save) {
    override var value = start
    override fun reset() { value = defaultValue }
    private fun label() = Component.literal("${fieldName.string}: ${names.apply(value).string}")
    override fun widget(font: Font, x: Int, y: Int, width: Int) = Button(x, y, width, 20, label()) {
        value = values[(values.indexOf(value) + 1) % values.size]
        it.message = label()
    }
}

/** A field typed as text; [parse] turns the text into the value or an error. */
abstract class TextListEntry<T>(name: Component, start: T, default: T, tooltip: List<Component>, save: Consumer<T>?) :
    AbstractConfigListEntry<T>(name, default, tooltip, save) {
    var text = start.toString()
    protected abstract fun parse(text: String): Pair<T?, Component?>
    /**
     * Text that fails to parse or falls outside the range reads as the default, and the screen's
     * Save stores it: with range 1..10, typing 12 saves the default. Cloth Config instead keeps
     * Save disabled while any entry shows an error.
     */
    override val value: T get() = parse(text).first ?: defaultValue
    override val error: Optional<Component> get() = Optional.ofNullable(parse(text).second)
    override fun reset() { text = defaultValue.toString() }
    override fun widget(font: Font, x: Int, y: Int, width: Int) = EditBox(font, x, y, width, 20, fieldName).apply {
        setMaxLength(Int.MAX_VALUE)
        value = text
        setResponder { text = it }
    }
}

class StringListEntry(name: Component, start: String, default: String, private val errors: Function<String, Optional<Component>>?,
    tooltip: List<Component>, save: Consumer<String>?) : TextListEntry<String>(name, start, default, tooltip, save) {
    override fun parse(text: String) = text to errors?.apply(text)?.orElse(null)
}

class DoubleListEntry(name: Component, start: Double, default: Double, private val range: ClosedFloatingPointRange<Double>,
    tooltip: List<Component>, save: Consumer<Double>?) : TextListEntry<Double>(name, start, default, tooltip, save) {
    override fun parse(text: String): Pair<Double?, Component?> {
        val number = text.trim().toDoubleOrNull() ?: return null to Component.literal("Not a valid number: $text")
        return if (number in range) number to null
        else null to Component.literal("Must be between ${range.start} and ${range.endInclusive}")
    }
}

class IntegerListEntry(name: Component, start: Int, default: Int, private val range: IntRange,
    tooltip: List<Component>, save: Consumer<Int>?) : TextListEntry<Int>(name, start, default, tooltip, save) {
    override fun parse(text: String): Pair<Int?, Component?> {
        val number = text.trim().toIntOrNull() ?: return null to Component.literal("Not a valid whole number: $text")
        return if (number in range) number to null else null to Component.literal("Must be between ${range.first} and ${range.last}")
    }
}
