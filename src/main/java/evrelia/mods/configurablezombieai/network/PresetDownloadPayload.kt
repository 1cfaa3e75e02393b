/*
 * Sends one named preset's settings as a network payload. The name goes first and is limited to
 * MAX_NAME_CHARACTERS on both write and read. The settings follow through the shared buffer
 * extensions.
 */
package evrelia.mods.configurablezombieai.network

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.preset.ZombieAiPreset

data class PresetDownloadPayload(
    val name: String,
    val settings: ZombieAiSettings,
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<PresetDownloadPayload> = TYPE

    companion object {
        @JvmField val TYPE: CustomPacketPayload.Type<PresetDownloadPayload> = type("preset_download")
        /**
         * Named arguments in the decoder still evaluate in source order, so the name is read
         * before the settings, matching the write order. Swapping those two lines would break
         * decoding.
         */
        @JvmField val CODEC: StreamCodec<RegistryFriendlyByteBuf, PresetDownloadPayload> = CustomPacketPayload.codec(
            { payload, buffer ->
                buffer.writeUtf(payload.name, ZombieAiPreset.MAX_NAME_CHARACTERS)
                buffer.writeSettings(payload.settings)
            },
            { buffer ->
                PresetDownloadPayload(
                    name = buffer.readUtf(ZombieAiPreset.MAX_NAME_CHARACTERS),
                    settings = buffer.readSettings(),
                )
            },
        )
    }
}
