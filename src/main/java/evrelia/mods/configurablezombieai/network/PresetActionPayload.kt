/*
 * Carries one preset operation request and its arguments over the network. The encoder writes the
 * action ordinal as a varint, then the UUID, the name capped at MAX_NAME_CHARACTERS and the
 * settings. The decoder reads the same four fields in the same order, so the two lambdas must
 * change together.
 */
package evrelia.mods.configurablezombieai.network

import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.preset.ZombieAiPreset

data class PresetActionPayload(
    val action: PresetAction,
    val id: UUID,
    val name: String,
    val settings: ZombieAiSettings,
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<PresetActionPayload> = TYPE

    companion object {
        @JvmField val TYPE: CustomPacketPayload.Type<PresetActionPayload> = type("preset_action")
        /**
         * All four fields are encoded for every action. With sixteen entries, an ordinal such as
         * 16 makes getOrNull return null, and the decoder throws.
         */
        @JvmField val CODEC: StreamCodec<RegistryFriendlyByteBuf, PresetActionPayload> = CustomPacketPayload.codec(
            { payload, buffer ->
                buffer.writeVarInt(payload.action.ordinal)
                buffer.writeUUID(payload.id)
                // The read below uses the same limit, and a longer name fails encoding instead of
                // being truncated.
                buffer.writeUtf(payload.name, ZombieAiPreset.MAX_NAME_CHARACTERS)
                buffer.writeSettings(payload.settings)
            },
            { buffer ->
                val action = PresetAction.entries.getOrNull(buffer.readVarInt())
                    ?: throw IllegalArgumentException("Unknown preset action")
                val id = buffer.readUUID()
                val name = buffer.readUtf(ZombieAiPreset.MAX_NAME_CHARACTERS)
                val settings = buffer.readSettings()
                PresetActionPayload(action, id = id, name = name, settings = settings)
            },
        )
    }
}
