// Stand-in for Forge's ExtensionPoint and ModLoadingContext (written from this project's callers; not the real classes).
package net.minecraftforge.fml

import java.util.function.BiFunction
import java.util.function.Supplier
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.Screen

/** A named slot a mod can fill with a value of type [T]. */
class ExtensionPoint<T> private constructor(val name: String) {
    companion object {
        @JvmField val CONFIGGUIFACTORY = ExtensionPoint<BiFunction<Minecraft, Screen, Screen>>("CONFIGGUIFACTORY")
    }
}

/** Holds the extension points registered while a mod loads. */
class ModLoadingContext private constructor() {
    private val extensions = mutableMapOf<ExtensionPoint<*>, Supplier<*>>()

    fun <T> registerExtensionPoint(point: ExtensionPoint<T>, extension: Supplier<T>) {
        extensions[point] = extension
    }

    companion object {
        private val context = ModLoadingContext()
        @JvmStatic fun get(): ModLoadingContext = context
    }
}
