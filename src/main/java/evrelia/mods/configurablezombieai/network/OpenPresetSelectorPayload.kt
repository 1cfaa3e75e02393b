/*
 * Sends the client a list of presets to choose from, each as an id, a name and two flags. CODEC
 * writes a VarInt count followed by that many entries. Both sides check the count against
 * CzaiModConfig.MAX_PRESETS, so the sender refuses to write an over-long list and the receiver
 * refuses to read one.
 */
package evrelia.mods.configurablezombieai.network

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import evrelia.mods.configurablezombieai.config.CzaiModConfig

data class OpenPresetSelectorPayload(val presets: List<PresetListEntry>) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<OpenPresetSelectorPayload> = TYPE

    companion object {
        @JvmField
        val TYPE: CustomPacketPayload.Type<OpenPresetSelectorPayload> = type("open_preset_selector")

        @JvmField
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, OpenPresetSelectorPayload> =
            CustomPacketPayload.codec<RegistryFriendlyByteBuf, OpenPresetSelectorPayload>(
                { value, buffer ->
                    require(value.presets.size <= CzaiModConfig.MAX_PRESETS)
                    // The count goes first so the reader knows how many fixed-layout entries
                    // follow. The require just above throws before anything is written if the list
                    // is too long.
                    buffer.writeVarInt(value.presets.size)
                    value.presets.forEach {
                        buffer.writeUUID(it.id)
                        // Entry names here are capped at 256 characters, not at
                        // ZombieAiPreset.MAX_NAME_CHARACTERS; the reader uses the same 256, and
                        // the two limits must stay equal.
                        buffer.writeUtf(it.name, 256)
                        buffer.writeBoolean(it.snapshot)
                        buffer.writeBoolean(it.verified)
                    }
                },
                { buffer ->
                    val count = buffer.readVarInt()
                    // The range check runs before the ArrayList is sized. A negative count, or one
                    // larger than MAX_PRESETS, therefore throws instead of driving a huge
                    // allocation or a long read loop.
                    require(count in 0..CzaiModConfig.MAX_PRESETS)
                    val presets = ArrayList<PresetListEntry>(count)
                    // Fields are read as id, name, snapshot, verified, which is exactly the order
                    // they were written in; swapping the two booleans on one side only would
                    // silently mix up the flags.
                    repeat(count) {
                        val id = buffer.readUUID()
                        val name = buffer.readUtf(256)
                        val snapshot = buffer.readBoolean()
                        val verified = buffer.readBoolean()
                        presets += PresetListEntry(id, name, snapshot, verified)
                    }
                    OpenPresetSelectorPayload(presets)
                }
            )
    }
}
