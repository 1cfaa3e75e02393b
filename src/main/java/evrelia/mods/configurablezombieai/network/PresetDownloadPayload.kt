package evrelia.mods.configurablezombieai.network

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import evrelia.mods.configurablezombieai.config.ZombieAiSettings

data class PresetDownloadPayload(
    val name: String,
    val settings: ZombieAiSettings,
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<PresetDownloadPayload> = TYPE

    companion object {
        @JvmField val TYPE: CustomPacketPayload.Type<PresetDownloadPayload> = type("preset_download")
        /**
         * The format is the name followed by the settings. The name cap of 64 matches
         * PresetActionPayload, so any name accepted there also fits here.
         */
        @JvmField val CODEC: StreamCodec<RegistryFriendlyByteBuf, PresetDownloadPayload> = CustomPacketPayload.codec(
            { payload, buffer ->
                buffer.writeUtf(payload.name, 64)
                buffer.writeSettings(payload.settings)
            },
            { buffer ->
                PresetDownloadPayload(
                    name = buffer.readUtf(64),
                    settings = buffer.readSettings(),
                )
            },
        )
    }
}
