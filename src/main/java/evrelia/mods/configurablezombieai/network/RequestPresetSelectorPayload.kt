/*
 * Sends a request that has no fields. The singleton object is the whole message. Its unit codec
 * writes no bytes and decodes to that same instance, so only the payload type tells it apart.
 */
package evrelia.mods.configurablezombieai.network

import kotlin.jvm.JvmField
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload

object RequestPresetSelectorPayload : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<RequestPresetSelectorPayload> = TYPE

    @JvmField
    val TYPE: CustomPacketPayload.Type<RequestPresetSelectorPayload> = type("request_preset_selector")

    @JvmField
    val CODEC: StreamCodec<RegistryFriendlyByteBuf, RequestPresetSelectorPayload> = StreamCodec.unit(RequestPresetSelectorPayload)
}
