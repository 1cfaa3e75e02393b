// Stand-in for Minecraft's SavedData (written from this project's callers; not the real class).
package net.minecraft.world.level.saveddata

import java.util.function.Function
import java.util.function.Supplier
import net.minecraft.nbt.CompoundTag

/** Data kept with a world; written to disk on save when marked dirty. */
abstract class SavedData {
    var isDirty = false
        private set

    fun setDirty() {
        isDirty = true
    }

    fun setDirty(dirty: Boolean) {
        isDirty = dirty
    }

    /** Puts this data into [tag] and returns it. */
    abstract fun save(tag: CompoundTag): CompoundTag

    /** Makes the data of a new world, or reads it back from its stored tag. */
    class Factory<T : SavedData>(val constructor: Supplier<T>, val deserializer: Function<CompoundTag, T>)
}
