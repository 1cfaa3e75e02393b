/*
 * Carries a preset's id, name and full settings so the client can open an editor for it. CODEC
 * writes and reads these three fields in a fixed order: UUID, length-capped name, then settings.
 */
package evrelia.mods.configurablezombieai.network

import java.util.UUID

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload

import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.preset.ZombieAiPreset

data class OpenPresetEditorPayload(
    val id: UUID,
    val name: String,
    val settings: ZombieAiSettings
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<OpenPresetEditorPayload> = TYPE

    companion object {
        @JvmField
        val TYPE: CustomPacketPayload.Type<OpenPresetEditorPayload> = type("open_preset_editor")

        @JvmField
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, OpenPresetEditorPayload> =
            CustomPacketPayload.codec<RegistryFriendlyByteBuf, OpenPresetEditorPayload>(
                { value, buffer ->
                    buffer.writeUUID(value.id)
                    // Writing and reading both cap the name at ZombieAiPreset.MAX_NAME_CHARACTERS,
                    // so a longer name fails encoding instead of being cut short.
                    buffer.writeUtf(value.name, ZombieAiPreset.MAX_NAME_CHARACTERS)
                    // Settings are written last, and the reader calls readSettings last to match.
                    buffer.writeSettings(value.settings)
                },
                { OpenPresetEditorPayload(it.readUUID(), it.readUtf(ZombieAiPreset.MAX_NAME_CHARACTERS), it.readSettings()) }
            )
    }
}
