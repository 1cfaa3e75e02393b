// Stand-in for Minecraft's DimensionDataStorage (written from this project's callers; not the real class).
package net.minecraft.world.level.storage

import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.NbtIo
import net.minecraft.world.level.saveddata.SavedData

/** Saved data of one dimension, each entry in `<folder>/<id>.dat`, read on first use and written on save. */
class DimensionDataStorage(private val folder: Path) {
    private val cache = LinkedHashMap<String, SavedData>()

    fun <T : SavedData> computeIfAbsent(factory: SavedData.Factory<T>, id: String): T {
        @Suppress("UNCHECKED_CAST")
        return cache.getOrPut(id) {
            val file = folder.resolve("$id.dat")
            if (Files.isRegularFile(file)) factory.deserializer.apply(NbtIo.read(file).getCompoundOrEmpty("data"))
            else factory.constructor.get().also { it.setDirty() }
        } as T
    }

    fun save() {
        for ((id, data) in cache) {
            if (!data.isDirty) continue
            NbtIo.write(CompoundTag().apply { put("data", data.save(CompoundTag())) }, folder.resolve("$id.dat"))
            data.setDirty(false)
        }
    }
}
