// Stand-in for the game's play connection between the client and the server, in one process (opens no socket).
package standin.game

import io.netty.buffer.Unpooled
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.client.Minecraft
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.Identifier
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import org.slf4j.LoggerFactory

/**
 * Every payload is encoded with the codec registered for its direction (id, then body) into a real buffer,
 * decoded from a copy of the bytes, and only then handed to the other side's receiver, on the calling thread.
 */
object Connection {
    private val log = LoggerFactory.getLogger("standin.game.Connection")

    /** The server player that the client controls; null while no client is connected. */
    @JvmStatic var clientPlayer: ServerPlayer? = null

    /** The server address the client reports (a setting; nothing connects to it). */
    @JvmStatic var serverAddress: String = "127.0.0.1"

    /** While set (during a client action), payloads for the client wait here until the action ends, as for the next client tick. */
    @JvmStatic var pendingToClient: MutableList<() -> Unit>? = null

    fun canSendToClient(player: ServerPlayer, type: CustomPacketPayload.Type<*>): Boolean =
        player === clientPlayer && PayloadTypeRegistry.clientboundPlay().isRegistered(type) && type in ClientPlayNetworking.receivers

    @Suppress("UNCHECKED_CAST")
    /** A player without the client, or a client without a receiver for the type, receives nothing. */
    fun sendToClient(player: ServerPlayer, payload: CustomPacketPayload) {
        val decoded = transfer(PayloadTypeRegistry.clientboundPlay(), payload) ?: return
        if (player !== clientPlayer) return
        val handler = ClientPlayNetworking.receivers[decoded.type()] as ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload>?
            ?: return log.warn("Client has no receiver for {}", decoded.type().id)
        val delivery = { run(decoded) { FabricLoader.getInstance().onSide(true) { handler.receive(decoded, clientContext) } } }
        pendingToClient?.add(delivery) ?: delivery()
    }

    @Suppress("UNCHECKED_CAST")
    fun sendToServer(payload: CustomPacketPayload) {
        val player = clientPlayer ?: throw IllegalStateException("Cannot send payloads when not connected to a server")
        val decoded = transfer(PayloadTypeRegistry.serverboundPlay(), payload) ?: return
        val handler = ServerPlayNetworking.receivers[decoded.type()] as ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload>?
            ?: return log.warn("Server has no receiver for {}", decoded.type().id)
        val context = object : ServerPlayNetworking.Context {
            override fun player(): ServerPlayer = player
            override fun server(): MinecraftServer = player.level().server
        }
        run(decoded) { FabricLoader.getInstance().onSide(false) { handler.receive(decoded, context) } }
    }

    private val clientContext = object : ClientPlayNetworking.Context {
        override fun client(): Minecraft = Minecraft.getInstance()
    }

    /**
     * Encodes then decodes; an unregistered type throws at the sender, while a payload the receiving side
     * cannot decode is dropped with an error, as a real connection would drop the sender.
     */
    @Suppress("UNCHECKED_CAST")
    private fun transfer(registry: PayloadTypeRegistry<RegistryFriendlyByteBuf>, payload: CustomPacketPayload): CustomPacketPayload? {
        val type = payload.type() as CustomPacketPayload.Type<CustomPacketPayload>
        val codec = registry.codec(type) ?: throw IllegalArgumentException("Payload type ${type.id} is not registered")
        val out = RegistryFriendlyByteBuf(Unpooled.buffer())
        out.writeUtf(type.id.toString())
        codec.encode(out, payload)
        val bytes = ByteArray(out.source.readableBytes()).also { out.source.readBytes(it) }
        return try {
            val input = RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes))
            val received = registry.type(Identifier.parse(input.readUtf())) as CustomPacketPayload.Type<CustomPacketPayload>?
                ?: throw IllegalArgumentException("Unknown payload id")
            val value = (registry.codec(received) as StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>).decode(input)
            require(input.readableBytes() == 0) { "${input.readableBytes()} bytes left after decoding ${type.id}" }
            value
        } catch (e: RuntimeException) {
            log.error("Could not decode payload {}: {}", type.id, e.toString())
            null
        }
    }

    private fun run(payload: CustomPacketPayload, action: () -> Unit) {
        try {
            action()
        } catch (e: RuntimeException) {
            log.error("Receiver for {} failed", payload.type().id, e)
        }
    }
}
