/*
 * Carries the result of a preset operation to the other side as four flags and a message. The
 * codec writes the fields in a fixed order, and the decoder reads them back in that same order.
 */
package evrelia.mods.configurablezombieai.network

import kotlin.jvm.JvmField
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload

data class PresetOperationResultPayload(
    val success: Boolean,
    val refreshList: Boolean,
    val showPopup: Boolean,
    val canUndo: Boolean,
    val message: String
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<PresetOperationResultPayload> = TYPE

    companion object {
        @JvmField
        val TYPE: CustomPacketPayload.Type<PresetOperationResultPayload> =
            type("preset_operation_result")

        @JvmField
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, PresetOperationResultPayload> =
            CustomPacketPayload.codec(
                { value, buf ->
                    buf.writeBoolean(value.success)
                    // The decoder passes the booleans to the constructor by position, so changing
                    // the order of these writes without changing the read would silently swap
                    // flags.
                    buf.writeBoolean(value.refreshList)
                    buf.writeBoolean(value.showPopup)
                    buf.writeBoolean(value.canUndo)
                    // The 512-character cap is applied on both write and read, so a longer message
                    // fails to encode rather than being cut short.
                    buf.writeUtf(value.message, 512)
                },
                { buf ->
                    PresetOperationResultPayload(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readUtf(512))
                }
            )
    }
}
