// Stand-in for Minecraft's ServerLevel (written from this project's callers; not the real class).
package net.minecraft.server.level

import java.nio.file.Path
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents
import net.minecraft.server.MinecraftServer
import net.minecraft.world.entity.Entity
import net.minecraft.world.level.Level
import net.minecraft.world.level.storage.DimensionDataStorage

/** A server dimension: its entities tick with the server, its saved data lives in [dataFolder]. */
class ServerLevel(val server: MinecraftServer, val dimensionId: String, dataFolder: Path, seed: Long) : Level(seed) {
    val dataStorage = DimensionDataStorage(dataFolder)

    fun players(): List<ServerPlayer> = allEntities.filterIsInstance<ServerPlayer>()

    /** Adds the entity and fires the entity-load event, as a newly spawned entity does. */
    override fun addFreshEntity(entity: Entity): Boolean {
        if (!super.addFreshEntity(entity)) return false
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this)
        return true
    }

    fun tick() {
        allEntities.forEach { if (!it.isRemoved) it.tick() }
    }
}
