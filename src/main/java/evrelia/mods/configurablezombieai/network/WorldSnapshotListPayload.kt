/*
 * Sends the current settings together with a list of world snapshots. The encoder writes the
 * settings, then a VarInt count, then each snapshot in turn. The decoder reads them back in
 * exactly that order, with the same 1001-entry limit on both sides.
 */
package evrelia.mods.configurablezombieai.network

import kotlin.jvm.JvmField
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import evrelia.mods.configurablezombieai.config.WorldSettingsSnapshot
import evrelia.mods.configurablezombieai.config.ZombieAiSettings

data class WorldSnapshotListPayload(
    val currentSettings: ZombieAiSettings,
    val snapshots: List<WorldSettingsSnapshot>
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<WorldSnapshotListPayload> = TYPE

    companion object {
        @JvmField
        val TYPE: CustomPacketPayload.Type<WorldSnapshotListPayload> = type("world_snapshot_list")

        @JvmField
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, WorldSnapshotListPayload> =
            CustomPacketPayload.codec(
                { payload, buf ->
                    require(payload.snapshots.size <= 1001)
                    buf.writeSettings(payload.currentSettings)
                    buf.writeVarInt(payload.snapshots.size)
                    payload.snapshots.forEach { buf.writeWorldSnapshot(it) }
                },
                { buf ->
                    val current = buf.readSettings()
                    val size = buf.readVarInt()
                    // The count is checked before the list is built, so a malformed length cannot
                    // allocate a huge list. A negative value also fails here.
                    require(size in 0..1001)
                    // List(size) reads one snapshot per index in ascending order, so entries come
                    // back in the order they were written. A count of 0 gives an empty list.
                    WorldSnapshotListPayload(current, List(size) { buf.readWorldSnapshot() })
                }
            )
    }
}
