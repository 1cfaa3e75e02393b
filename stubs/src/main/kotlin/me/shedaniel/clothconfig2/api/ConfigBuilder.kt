// Stand-in for Cloth Config's ConfigBuilder, ConfigCategory, ConfigEntryBuilder and field builders (written from this project's callers).
package me.shedaniel.clothconfig2.api

import java.util.Optional
import java.util.function.Consumer
import java.util.function.Function
import me.shedaniel.clothconfig2.gui.ClothConfigScreen
import me.shedaniel.clothconfig2.gui.entries.AbstractConfigListEntry
import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry
import me.shedaniel.clothconfig2.gui.entries.DoubleListEntry
import me.shedaniel.clothconfig2.gui.entries.IntegerListEntry
import me.shedaniel.clothconfig2.gui.entries.SelectionListEntry
import me.shedaniel.clothconfig2.gui.entries.StringListEntry
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier

/** Collects categories and settings, then builds the config screen. */
class ConfigBuilder private constructor() {
    private var parent: Screen? = null
    private var title: Component = Component.literal("Config")
    private var confirmSave = true
    private var savingRunnable: Runnable? = null
    private val categories = linkedMapOf<Component, ConfigCategory>()

    fun setParentScreen(parent: Screen?) = apply { this.parent = parent }
    fun setTitle(title: Component) = apply { this.title = title }
    fun setDoesConfirmSave(confirm: Boolean) = apply { confirmSave = confirm }
    fun setSavingRunnable(runnable: Runnable) = apply { savingRunnable = runnable }
    fun entryBuilder(): ConfigEntryBuilder = ConfigEntryBuilder()
    fun getOrCreateCategory(name: Component): ConfigCategory =
        categories.entries.firstOrNull { it.key.string == name.string }?.value ?: ConfigCategory(name).also { categories[name] = it }

    fun build(): Screen = ClothConfigScreen(parent, title, categories, Identifier.withDefaultNamespace("textures/block/dirt.png")).also { screen ->
        screen.setConfirmSave(confirmSave)
        savingRunnable?.let(screen::setSavingRunnable)
    }

    companion object {
        @JvmStatic fun create(): ConfigBuilder = ConfigBuilder()
    }
}

/** A tab of the config screen: its entries in the order added. */
class ConfigCategory(val name: Component) {
    val entries = mutableListOf<AbstractConfigListEntry<*>>()
    fun addEntry(entry: AbstractConfigListEntry<*>) = apply { entries += entry }
}

class ConfigEntryBuilder {
    fun startBooleanToggle(name: Component, value: Boolean) = BooleanToggleBuilder(name, value)
    fun startDoubleField(name: Component, value: Double) = DoubleFieldBuilder(name, value)
    fun startIntField(name: Component, value: Int) = IntFieldBuilder(name, value)
    fun startTextField(name: Component, value: String) = TextFieldBuilder(name, value)
    fun <T> startSelector(name: Component, values: Array<T>, value: T) = SelectorBuilder(name, values, value)
}

/** What every field builder holds; [B] is the builder's own type so the calls chain. */
@Suppress("UNCHECKED_CAST")
abstract class FieldBuilder<T, B : FieldBuilder<T, B>>(protected val name: Component, protected val start: T) {
    /**
     * Starts at the start value, so reset always has a target even when setDefaultValue is never
     * called, unlike Cloth Config, where a field given no default gets no usable reset.
     */
    protected var default: T = start
    /**
     * The entry keeps these lines but nothing here ever shows them, unlike Cloth Config, which
     * shows tooltip lines while the pointer rests on the field.
     */
    protected var tooltip: List<Component> = emptyList()
    protected var saveConsumer: Consumer<T>? = null
    fun setDefaultValue(value: T): B = apply { default = value } as B
    fun setTooltip(vararg lines: Component): B = apply { tooltip = lines.toList() } as B
    fun setSaveConsumer(consumer: Consumer<T>): B = apply { saveConsumer = consumer } as B
}

class BooleanToggleBuilder(name: Component, start: Boolean) : FieldBuilder<Boolean, BooleanToggleBuilder>(name, start) {
    fun build() = BooleanListEntry(name, start, default, tooltip, saveConsumer)
}

class DoubleFieldBuilder(name: Component, start: Double) : FieldBuilder<Double, DoubleFieldBuilder>(name, start) {
    private var min = -Double.MAX_VALUE
    private var max = Double.MAX_VALUE
    fun setMin(min: Double) = apply { this.min = min }
    fun setMax(max: Double) = apply { this.max = max }
    fun build() = DoubleListEntry(name, start, default, min..max, tooltip, saveConsumer)
}

class IntFieldBuilder(name: Component, start: Int) : FieldBuilder<Int, IntFieldBuilder>(name, start) {
    private var min = Int.MIN_VALUE
    private var max = Int.MAX_VALUE
    fun setMin(min: Int) = apply { this.min = min }
    fun setMax(max: Int) = apply { this.max = max }
    fun build() = IntegerListEntry(name, start, default, min..max, tooltip, saveConsumer)
}

class TextFieldBuilder(name: Component, start: String) : FieldBuilder<String, TextFieldBuilder>(name, start) {
    private var errors: Function<String, Optional<Component>>? = null
    fun setErrorSupplier(errors: Function<String, Optional<Component>>) = apply { this.errors = errors }
    fun build() = StringListEntry(name, start, default, errors, tooltip, saveConsumer)
}

class SelectorBuilder<T>(name: Component, private val values: Array<T>, start: T) : FieldBuilder<T, SelectorBuilder<T>>(name, start) {
    private var names = Function<T, Component> { Component.literal(it.toString()) }
    fun setNameProvider(names: Function<T, Component>) = apply { this.names = names }
    fun build() = SelectionListEntry(name, values, start, default, names, tooltip, saveConsumer)
}
