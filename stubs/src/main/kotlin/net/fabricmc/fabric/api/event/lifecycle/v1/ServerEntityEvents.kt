// Stand-in for Fabric API's ServerEntityEvents (written from this project's callers; not the real class).
package net.fabricmc.fabric.api.event.lifecycle.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Entity

object ServerEntityEvents {
    @JvmField
    val ENTITY_LOAD = Event<Load> { listeners -> Load { entity, level -> listeners.forEach { it.onLoad(entity, level) } } }

    fun interface Load {
        fun onLoad(entity: Entity, world: ServerLevel)
    }
}
