/*
 * Sends a list of preset summaries: a varint count, then each entry encoded by writePresetSummary.
 */
package evrelia.mods.configurablezombieai.network

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import evrelia.mods.configurablezombieai.preset.ZombieAiPresetSummary

data class PresetManagerListPayload(val presets: List<ZombieAiPresetSummary>) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<PresetManagerListPayload> = TYPE

    companion object {
        @JvmField val TYPE: CustomPacketPayload.Type<PresetManagerListPayload> = type("preset_manager_list")
        /**
         * Both sides cap the count at 1001 entries, and the writer throws before writing anything
         * when given a larger list.
         */
        @JvmField val CODEC: StreamCodec<RegistryFriendlyByteBuf, PresetManagerListPayload> = CustomPacketPayload.codec(
            { payload, buffer ->
                require(payload.presets.size <= 1001)
                buffer.writeVarInt(payload.presets.size)
                payload.presets.forEach { buffer.writePresetSummary(it) }
            },
            { buffer ->
                val count = buffer.readVarInt()
                // The check runs before List allocates anything, so a negative or oversized count
                // such as 5000 is rejected instead of read.
                require(count in 0..1001)
                PresetManagerListPayload(List(count) { buffer.readPresetSummary() })
            },
        )
    }
}
