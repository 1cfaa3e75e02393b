/*
 * Carries the outcome of an action between client and server: a success flag, whether the action
 * can be undone, and a message.
 */
package evrelia.mods.configurablezombieai.network

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload

data class ActionResultPayload(
    val success: Boolean,
    val canUndo: Boolean,
    val message: String,
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<ActionResultPayload> = TYPE

    companion object {
        @JvmField
        val TYPE: CustomPacketPayload.Type<ActionResultPayload> = type("action_result")
        @JvmField
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, ActionResultPayload> = CustomPacketPayload.codec(
            { payload, buffer ->
                buffer.writeBoolean(payload.success)
                buffer.writeBoolean(payload.canUndo)
                // The decoder reads the two booleans in the same order they were written, and both
                // sides cap the message at 512 characters.
                buffer.writeUtf(payload.message, 512)
            },
            { buffer -> ActionResultPayload(buffer.readBoolean(), buffer.readBoolean(), buffer.readUtf(512)) },
        )
    }
}
