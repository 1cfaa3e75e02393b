/*
 * Wraps a complete ZombieAiSettings value as a custom network payload. Encoding and decoding both
 * go through the writeSettings and readSettings buffer extensions, so the payload's wire form is
 * exactly what those two produce, in matching order.
 */
package evrelia.mods.configurablezombieai.network

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import evrelia.mods.configurablezombieai.config.ZombieAiSettings

data class OpenSettingsPayload(val settings: ZombieAiSettings) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<OpenSettingsPayload> = TYPE

    companion object {
        @JvmField val TYPE: CustomPacketPayload.Type<OpenSettingsPayload> = type("open_settings")
        @JvmField val CODEC: StreamCodec<RegistryFriendlyByteBuf, OpenSettingsPayload> = CustomPacketPayload.codec(
            { payload, buffer -> buffer.writeSettings(payload.settings) },
            { buffer -> OpenSettingsPayload(buffer.readSettings()) },
        )
    }
}
