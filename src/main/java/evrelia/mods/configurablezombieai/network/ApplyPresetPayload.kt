/*
 * Network payload that names the preset to apply by its UUID, which is the only field sent.
 */
package evrelia.mods.configurablezombieai.network

import java.util.UUID

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload

data class ApplyPresetPayload(val id: UUID) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<ApplyPresetPayload> = TYPE

    companion object {
        @JvmField
        val TYPE: CustomPacketPayload.Type<ApplyPresetPayload> = type("apply_preset")
        /**
         * Encoding writes the UUID and decoding reads it back, so a round trip keeps the same id.
         */
        @JvmField
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, ApplyPresetPayload> = CustomPacketPayload.codec(
            { payload, buffer -> buffer.writeUUID(payload.id) },
            { buffer -> ApplyPresetPayload(buffer.readUUID()) },
        )
    }
}
