// Stand-in for YACL's controller builders (written from this project's callers; not the real classes).
package dev.isxander.yacl3.api.controller

import dev.isxander.yacl3.api.Controller
import dev.isxander.yacl3.api.ControllerBuilder
import dev.isxander.yacl3.api.Option
import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component

/** A toggle: a click flips the value. */
class BooleanControllerBuilder private constructor() : ControllerBuilder<Boolean> {
    private var yesNo = false
    private var coloured = false

    fun yesNoFormatter(): BooleanControllerBuilder = apply { yesNo = true }

    fun coloured(coloured: Boolean): BooleanControllerBuilder = apply { this.coloured = coloured }

    override fun build(): Controller<Boolean> = object : Controller<Boolean> {
        override fun format(value: Boolean): Component {
            val text = Component.literal(if (yesNo) (if (value) "Yes" else "No") else (if (value) "True" else "False"))
            return if (coloured) text.withStyle(if (value) ChatFormatting.GREEN else ChatFormatting.RED) else text
        }

        override fun next(value: Boolean): Boolean = !value
    }

    companion object {
        @JvmStatic
        fun create(option: Option<Boolean>): BooleanControllerBuilder = BooleanControllerBuilder()
    }
}

/** A number field that takes values from min to max; typed values outside are brought into the range. */
class DoubleFieldControllerBuilder private constructor() : ControllerBuilder<Double> {
    private var range = -Double.MAX_VALUE..Double.MAX_VALUE

    fun range(min: Double, max: Double): DoubleFieldControllerBuilder = apply { range = min..max }

    override fun build(): Controller<Double> = object : Controller<Double> {
        override fun format(value: Double): Component = Component.literal(value.toString())

        override fun parse(text: String): Double? = text.trim().toDoubleOrNull()?.takeIf { it.isFinite() }?.coerceIn(range)
    }

    companion object {
        @JvmStatic
        fun create(option: Option<Double>): DoubleFieldControllerBuilder = DoubleFieldControllerBuilder()
    }
}

/** A whole-number field that takes values from min to max; typed values outside are brought into the range. */
class IntegerFieldControllerBuilder private constructor() : ControllerBuilder<Int> {
    private var range = Int.MIN_VALUE..Int.MAX_VALUE

    fun range(min: Int, max: Int): IntegerFieldControllerBuilder = apply { range = min..max }

    override fun build(): Controller<Int> = object : Controller<Int> {
        override fun format(value: Int): Component = Component.literal(value.toString())

        override fun parse(text: String): Int? = text.trim().toLongOrNull()?.coerceIn(range.first.toLong(), range.last.toLong())?.toInt()
    }

    companion object {
        @JvmStatic
        fun create(option: Option<Int>): IntegerFieldControllerBuilder = IntegerFieldControllerBuilder()
    }
}

/** A free text field. */
object StringControllerBuilder {
    @JvmStatic
    fun create(option: Option<String>): ControllerBuilder<String> = ControllerBuilder {
        object : Controller<String> {
            override fun format(value: String): Component = Component.literal(value)

            override fun parse(text: String): String = text
        }
    }
}

/** A choice among the constants of an enum: a click moves to the next one, typing picks one by its label or name. */
class EnumDropdownControllerBuilder<E : Enum<E>> private constructor(private val constants: List<E>) : ControllerBuilder<E> {
    private var formatter: (E) -> Component = { Component.literal(it.name) }

    fun formatValue(formatter: (E) -> Component): EnumDropdownControllerBuilder<E> = apply { this.formatter = formatter }

    override fun build(): Controller<E> = object : Controller<E> {
        override fun format(value: E): Component = formatter(value)

        override fun next(value: E): E = constants[(constants.indexOf(value) + 1) % constants.size]

        override fun parse(text: String): E? =
            constants.firstOrNull { formatter(it).string.equals(text.trim(), true) || it.name.equals(text.trim(), true) }
    }

    companion object {
        @JvmStatic
        fun <E : Enum<E>> create(option: Option<E>): EnumDropdownControllerBuilder<E> =
            EnumDropdownControllerBuilder(option.pendingValue().declaringJavaClass.enumConstants.toList())
    }
}
