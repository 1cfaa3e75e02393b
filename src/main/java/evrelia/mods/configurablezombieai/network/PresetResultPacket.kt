/*
 * Sends the outcome of a preset request to the client as four flags and a message. encode and
 * decode use the same field order: success, refreshList, showPopup, allowUndo, then message.
 * decode also refuses leftover bytes. The constructor rules run on both sides, so a decoded packet
 * meets the same limits as one built before sending. handle passes the values to
 * ClientPresetHandler.receiveResult through the context's work queue.
 */
package evrelia.mods.configurablezombieai.network

import java.util.function.Supplier

import net.minecraft.network.PacketBuffer
import net.minecraftforge.fml.network.NetworkEvent

import evrelia.mods.configurablezombieai.client.ClientPresetHandler

/**
 * Result of a preset request, delivered to the client. It carries flags and text only,
 * never settings.
 */
class PresetResultPacket(
    val success: Boolean,
    val refreshList: Boolean,
    val showPopup: Boolean,
    val allowUndo: Boolean,
    val message: String
) {
    init {
        require(message.length <= MAX_MESSAGE_LENGTH) { "Preset result is too long" }
        // allowUndo is only allowed together with both success and showPopup. For example,
        // allowUndo=true with success=true and showPopup=false throws.
        require(!allowUndo || (success && showPopup)) { "Undo requires a successful visible result" }
    }

    companion object {
        /**
         * This limit also bounds the string in encode and decode, which keeps the wire limit equal
         * to the init check.
         */
        private const val MAX_MESSAGE_LENGTH = 256

        fun encode(message: PresetResultPacket, buffer: PacketBuffer) {
            buffer.writeBoolean(message.success)
            buffer.writeBoolean(message.refreshList)
            buffer.writeBoolean(message.showPopup)
            buffer.writeBoolean(message.allowUndo)
            buffer.func_211400_a(message.message, MAX_MESSAGE_LENGTH)
        }

        fun decode(buffer: PacketBuffer): PresetResultPacket {
            val packet = PresetResultPacket(
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.func_150789_c(MAX_MESSAGE_LENGTH)
            )
            require(buffer.readableBytes() == 0) { "Trailing data in preset result" }
            return packet
        }

        fun handle(message: PresetResultPacket, contextSupplier: Supplier<NetworkEvent.Context>) {
            val context = contextSupplier.get()
            context.enqueueWork {
                ClientPresetHandler.receiveResult(
                    message.success,
                    message.refreshList,
                    message.showPopup,
                    message.allowUndo,
                    message.message
                )
            }
            context.packetHandled = true
        }
    }
}
