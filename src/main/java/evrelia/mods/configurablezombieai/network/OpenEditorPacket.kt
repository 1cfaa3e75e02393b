/*
 * Carries the current settings to the client so that it opens the settings editor with them. Only
 * the settings are written on the wire. The handler opens the editor on the client main thread,
 * not inside the network callback.
 */
package evrelia.mods.configurablezombieai.network

import java.util.function.Supplier

import net.minecraft.network.PacketBuffer
import net.minecraftforge.fml.network.NetworkEvent

import evrelia.mods.configurablezombieai.client.ClientConfigHandler
import evrelia.mods.configurablezombieai.config.ZombieAiSettings

internal class OpenEditorPacket(settings: ZombieAiSettings) {
    /**
     * Normalized on construction, so both the sent and the decoded message hold normalized
     * settings.
     */
    val settings: ZombieAiSettings = settings.normalized()

    companion object {
        fun encode(
            message: OpenEditorPacket,
            buffer: PacketBuffer
        ) {
            buffer.writeSettings(message.settings)
        }

        fun decode(buffer: PacketBuffer): OpenEditorPacket =
            OpenEditorPacket(buffer.readSettings())

        @Suppress("DEPRECATION")
        fun handle(
            message: OpenEditorPacket,
            contextSupplier: Supplier<NetworkEvent.Context>
        ) {
            val context = contextSupplier.get()
            context.enqueueWork {
                ClientConfigHandler.openEditor(message.settings)
            }
            context.packetHandled = true
        }
    }
}
