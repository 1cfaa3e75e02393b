/*
 * Asks for a world snapshot action on the snapshot named by a UUID. On the wire, the action is a
 * VarInt holding its enum ordinal, followed by the UUID as two longs.
 */
package evrelia.mods.configurablezombieai.network

import java.util.UUID
import kotlin.jvm.JvmField
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload

data class WorldSnapshotRequestPayload(val action: WorldSnapshotAction, val id: UUID) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<WorldSnapshotRequestPayload> = TYPE

    companion object {
        @JvmField
        val TYPE: CustomPacketPayload.Type<WorldSnapshotRequestPayload> = type("world_snapshot_request")

        @JvmField
        val EMPTY_ID: UUID = UUID(0L, 0L)

        @JvmField
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, WorldSnapshotRequestPayload> =
            CustomPacketPayload.codec(
                { payload, buf ->
                    buf.writeVarInt(payload.action.ordinal)
                    buf.writeUUID(payload.id)
                },
                { buf ->
                    WorldSnapshotRequestPayload(
                        WorldSnapshotAction.entries.getOrNull(buf.readVarInt()) ?: throw IllegalArgumentException("Unknown world snapshot action"),
                        buf.readUUID()
                    )
                }
            )
    }
}
