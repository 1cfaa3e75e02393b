/*
 * Builds single YACL options for boolean, double, integer, string and enum values, each with a
 * name, a description and a binding. Callers supply a default, a getter and a setter, which keeps
 * the storage of values outside the option. The numeric builders also attach a min and max range
 * to their field controllers. Each builder runs inside YaclUiComponents so that text and
 * description convert its plain strings into components.
 */
package evrelia.mods.configurablezombieai.configui.yacl

import dev.isxander.yacl3.api.Option
import dev.isxander.yacl3.api.controller.BooleanControllerBuilder
import dev.isxander.yacl3.api.controller.DoubleFieldControllerBuilder
import dev.isxander.yacl3.api.controller.EnumDropdownControllerBuilder
import dev.isxander.yacl3.api.controller.IntegerFieldControllerBuilder
import dev.isxander.yacl3.api.controller.StringControllerBuilder
import net.minecraft.network.chat.Component

object YaclOptionFactory {
    fun boolean(
        name: String,
        descriptionText: String,
        default: Boolean,
        getter: () -> Boolean,
        setter: (Boolean) -> Unit
    ): Option<Boolean> = YaclUiComponents.run {
        // The binding pairs the reset default with the getter for the current value and the setter
        // used when YACL applies a change; setter is passed through a lambda rather than by
        // reference.
        Option.createBuilder<Boolean>()
            .name(text(name))
            .description(description(descriptionText))
            .binding(default, getter) { value -> setter(value) }
        .controller { option -> BooleanControllerBuilder.create(option).yesNoFormatter().coloured(true) }
        .build()
    }

    fun double(
        name: String,
        descriptionText: String,
        default: Double,
        getter: () -> Double,
        setter: (Double) -> Unit,
        min: Double,
        max: Double
    ): Option<Double> = YaclUiComponents.run {
        Option.createBuilder<Double>()
            .name(text(name))
            .description(description(descriptionText))
            .binding(default, getter) { value -> setter(value) }
        .controller { option -> DoubleFieldControllerBuilder.create(option).range(min, max) }
        .build()
    }

    fun integer(
        name: String,
        descriptionText: String,
        default: Int,
        getter: () -> Int,
        setter: (Int) -> Unit,
        min: Int,
        max: Int
    ): Option<Int> = YaclUiComponents.run {
        Option.createBuilder<Int>()
            .name(text(name))
            .description(description(descriptionText))
            .binding(default, getter) { value -> setter(value) }
        .controller { option -> IntegerFieldControllerBuilder.create(option).range(min, max) }
        .build()
    }

    fun string(
        name: String,
        descriptionText: String,
        default: String,
        getter: () -> String,
        setter: (String) -> Unit
    ): Option<String> = YaclUiComponents.run {
        Option.createBuilder<String>()
            .name(text(name))
            .description(description(descriptionText))
            .binding(default, getter) { value -> setter(value) }
        .controller(StringControllerBuilder::create)
        .build()
    }

    fun <T : Enum<T>> enumeration(
        name: String,
        descriptionText: String,
        default: T,
        getter: () -> T,
        setter: (T) -> Unit,
        formatter: (T) -> Component
    ): Option<T> = YaclUiComponents.run {
        Option.createBuilder<T>()
            .name(text(name))
            .description(description(descriptionText))
            .binding(default, getter) { value -> setter(value) }
        .controller { option ->
            EnumDropdownControllerBuilder.create(option).formatValue { value -> formatter(value) }
        }
        .build()
    }
}
