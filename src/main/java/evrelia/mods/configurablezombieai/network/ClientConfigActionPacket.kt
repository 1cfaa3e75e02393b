/*
 * Carries an editor action and a settings set to the client, where the client config handler runs
 * the action on the main thread. Only the local-export action is accepted. Both direct
 * construction and decoding reject any other action. Encode and decode must keep the same field
 * order.
 */
package evrelia.mods.configurablezombieai.network

import java.util.function.Supplier

import net.minecraft.network.PacketBuffer
import net.minecraftforge.fml.network.NetworkEvent

import evrelia.mods.configurablezombieai.client.ClientConfigHandler
import evrelia.mods.configurablezombieai.config.ZombieAiSettings

internal class ClientConfigActionPacket(
    action: ConfigAction,
    settings: ZombieAiSettings
) {
    val action: ConfigAction
    val settings: ZombieAiSettings

    init {
        // Decoding the APPLY_TO_WORLD id (0) also fails here, because decode builds the message
        // through this constructor.
        require(action == ConfigAction.EXPORT_LOCAL_COPY) {
            "Not a client-local action: $action"
        }
        this.action = action
        // Settings are normalized once on construction, so encode always writes the normalized
        // form.
        this.settings = settings.normalized()
    }

    companion object {
        fun encode(message: ClientConfigActionPacket, buffer: PacketBuffer) {
            buffer.func_150787_b(message.action.ordinal)
            buffer.writeSettings(message.settings)
        }

        fun decode(buffer: PacketBuffer): ClientConfigActionPacket =
            ClientConfigActionPacket(
                ConfigAction.fromNetworkId(buffer.func_150792_a()),
                buffer.readSettings()
            )

        @Suppress("DEPRECATION")
        fun handle(
            message: ClientConfigActionPacket,
            contextSupplier: Supplier<NetworkEvent.Context>
        ) {
            val context = contextSupplier.get()
            context.enqueueWork {
                ClientConfigHandler.performAuthorizedAction(
                    message.action,
                    message.settings
                )
            }
            context.packetHandled = true
        }
    }
}
