// Stand-in for Fabric API's ServerLifecycleEvents (written from this project's callers; not the real class).
package net.fabricmc.fabric.api.event.lifecycle.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.server.MinecraftServer

object ServerLifecycleEvents {
    @JvmField
    val SERVER_STOPPED = Event<ServerStopped> { listeners -> ServerStopped { server -> listeners.forEach { it.onServerStopped(server) } } }

    fun interface ServerStopped {
        fun onServerStopped(server: MinecraftServer)
    }
}
