// Stand-in for YACL's Option (written from this project's callers; not the real class).
package dev.isxander.yacl3.api

import net.minecraft.network.chat.Component

/**
 * One setting on a generated screen. Edits change only the pending value; [applyValue] writes it
 * through the binding's setter.
 */
interface Option<T> {
    val name: Component
    val description: OptionDescription?
    val controller: Controller<T>

    fun pendingValue(): T

    fun requestSet(value: T)

    fun applyValue()

    companion object {
        @JvmStatic
        fun <T> createBuilder(): Builder<T> = Builder()
    }

    class Builder<T> {
        private var name: Component = Component.empty()
        private var description: OptionDescription? = null
        private var binding: Triple<T, () -> T, (T) -> Unit>? = null
        private var controller: ((Option<T>) -> ControllerBuilder<T>)? = null

        fun name(name: Component): Builder<T> = apply { this.name = name }

        fun description(description: OptionDescription): Builder<T> = apply { this.description = description }

        fun binding(default: T, getter: () -> T, setter: (T) -> Unit): Builder<T> = apply { binding = Triple(default, getter, setter) }

        fun controller(controller: (Option<T>) -> ControllerBuilder<T>): Builder<T> = apply { this.controller = controller }

        fun build(): Option<T> {
            val (default, getter, setter) = binding ?: error("Option ${name.string} has no binding")
            return BoundOption(name, description, default, getter, setter, controller ?: error("Option ${name.string} has no controller"))
        }
    }
}

private class BoundOption<T>(
    override val name: Component,
    override val description: OptionDescription?,
    val default: T,
    private val getter: () -> T,
    private val setter: (T) -> Unit,
    controllerFactory: (Option<T>) -> ControllerBuilder<T>,
) : Option<T> {
    private var pending: T = getter()
    override val controller: Controller<T> = controllerFactory(this).build()

    override fun pendingValue(): T = pending

    override fun requestSet(value: T) {
        pending = value
    }

    /**
     * Calls the setter on every apply, even when the pending value equals the bound one, unlike
     * YACL's Option, which writes through the binding only when the value has changed.
     */
    override fun applyValue() = setter(pending)
}
