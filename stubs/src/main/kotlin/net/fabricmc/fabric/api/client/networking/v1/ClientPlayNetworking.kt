// Stand-in for Fabric API's ClientPlayNetworking (written from this project's callers; not the real class).
package net.fabricmc.fabric.api.client.networking.v1

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.client.Minecraft
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import standin.game.Connection

/** Client side of the play connection: receivers for clientbound payloads, and sending to the server. */
object ClientPlayNetworking {
    internal val receivers = LinkedHashMap<CustomPacketPayload.Type<*>, PlayPayloadHandler<*>>()

    /** False when the type already has a receiver. */
    @JvmStatic
    fun <T : CustomPacketPayload> registerGlobalReceiver(type: CustomPacketPayload.Type<T>, handler: PlayPayloadHandler<T>): Boolean {
        require(PayloadTypeRegistry.clientboundPlay().isRegistered(type)) { "Payload type ${type.id} is not registered clientbound" }
        return receivers.putIfAbsent(type, handler) == null
    }

    @JvmStatic
    fun send(payload: CustomPacketPayload) = Connection.sendToServer(payload)

    fun interface PlayPayloadHandler<T : CustomPacketPayload> {
        fun receive(payload: T, context: Context)
    }

    interface Context {
        fun client(): Minecraft
    }
}
