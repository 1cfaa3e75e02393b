// Stand-in for Forge's ForgeConfigSpec (written from this project's callers; not the real class).
package net.minecraftforge.common

/** A built list of config values, each under a dotted path, in definition order. */
class ForgeConfigSpec private constructor(val values: List<ConfigValue<*>>) {
    open class ConfigValue<T : Any>(val path: List<String>, val comment: List<String>, val default: T, private val valid: (T) -> Boolean) {
        private var value: T = default
        fun get(): T = value
        /**
         * A value outside the range throws here, whereas Forge's set stores it without a check and
         * applies range checks when the file is loaded.
         */
        fun set(value: T) {
            require(valid(value)) { "Value out of range for ${path.joinToString(".")}: $value" }
            this.value = value
        }
    }

    class BooleanValue(path: List<String>, comment: List<String>, default: Boolean) : ConfigValue<Boolean>(path, comment, default, { true })
    class IntValue(path: List<String>, comment: List<String>, default: Int, range: IntRange) : ConfigValue<Int>(path, comment, default, { it in range })
    class DoubleValue(path: List<String>, comment: List<String>, default: Double, range: ClosedFloatingPointRange<Double>) :
        ConfigValue<Double>(path, comment, default, { it in range })

    class Builder {
        private val section = mutableListOf<String>()
        private var comment = emptyList<String>()
        private val values = mutableListOf<ConfigValue<*>>()

        fun comment(vararg lines: String): Builder = apply { comment = lines.toList() }
        // A pending comment is dropped on push, whereas Forge keeps it as the comment of the
        // section.
        fun push(name: String): Builder = apply { section += name; comment = emptyList() }
        fun pop(): Builder = apply { section.removeAt(section.lastIndex) }

        fun define(name: String, default: Boolean): BooleanValue = add(BooleanValue(path(name), takeComment(), default))
        fun defineInRange(name: String, default: Int, min: Int, max: Int): IntValue =
            add(IntValue(path(name), takeComment(), default, min..max))
        fun defineInRange(name: String, default: Double, min: Double, max: Double): DoubleValue =
            add(DoubleValue(path(name), takeComment(), default, min..max))

        fun build(): ForgeConfigSpec = ForgeConfigSpec(values.toList())

        private fun path(name: String) = section + name
        private fun takeComment() = comment.also { comment = emptyList() }
        private fun <V : ConfigValue<*>> add(value: V): V = value.also { values += it }
    }
}
