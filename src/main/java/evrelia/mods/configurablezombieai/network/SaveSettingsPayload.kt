/*
 * Wraps one complete ZombieAiSettings value for sending. The codec hands the encoding work to the
 * buffer's writeSettings and readSettings extensions, so those two must stay exact mirrors of each
 * other.
 */
package evrelia.mods.configurablezombieai.network

import kotlin.jvm.JvmField
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import evrelia.mods.configurablezombieai.config.ZombieAiSettings

data class SaveSettingsPayload(val settings: ZombieAiSettings) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<SaveSettingsPayload> = TYPE

    companion object {
        @JvmField
        val TYPE: CustomPacketPayload.Type<SaveSettingsPayload> = type("save_settings")

        @JvmField
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, SaveSettingsPayload> =
            CustomPacketPayload.codec({ payload, buf -> buf.writeSettings(payload.settings) }, { buf -> SaveSettingsPayload(buf.readSettings()) })
    }
}
