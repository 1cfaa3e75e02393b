// Stand-in for Fabric API's ServerPlayNetworking (written from this project's callers; not the real class).
package net.fabricmc.fabric.api.networking.v1

import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import standin.game.Connection

/** Server side of the play connection: receivers for serverbound payloads, and sending to a player's client. */
object ServerPlayNetworking {
    internal val receivers = LinkedHashMap<CustomPacketPayload.Type<*>, PlayPayloadHandler<*>>()

    /** False when the type already has a receiver. */
    @JvmStatic
    fun <T : CustomPacketPayload> registerGlobalReceiver(type: CustomPacketPayload.Type<T>, handler: PlayPayloadHandler<T>): Boolean {
        require(PayloadTypeRegistry.serverboundPlay().isRegistered(type)) { "Payload type ${type.id} is not registered serverbound" }
        return receivers.putIfAbsent(type, handler) == null
    }

    @JvmStatic
    fun canSend(player: ServerPlayer, type: CustomPacketPayload.Type<*>): Boolean = Connection.canSendToClient(player, type)

    @JvmStatic
    fun send(player: ServerPlayer, payload: CustomPacketPayload) = Connection.sendToClient(player, payload)

    fun interface PlayPayloadHandler<T : CustomPacketPayload> {
        fun receive(payload: T, context: Context)
    }

    interface Context {
        fun player(): ServerPlayer
        fun server(): MinecraftServer
    }
}
