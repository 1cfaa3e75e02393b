// Stand-in for Forge's NetworkEvent (written from this project's callers; not the real class).
package net.minecraftforge.fml.network

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import net.minecraft.server.level.ServerPlayer

class NetworkEvent private constructor() {
    /** One received packet: who sent it (null toward a client), where its work runs, whether it was handled. */
    class Context(val sender: ServerPlayer?, private val mainThread: Executor = Executor { it.run() }) {
        var packetHandled: Boolean = false

        fun enqueueWork(work: Runnable): CompletableFuture<Void> = CompletableFuture.runAsync(work, mainThread)
    }
}
