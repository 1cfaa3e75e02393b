/*
 * Sends a restore request with no data. The unit codec sends nothing beyond the payload type and
 * always yields this one shared object on decode.
 */
package evrelia.mods.configurablezombieai.network

import kotlin.jvm.JvmField
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload

object RestoreSnapshotPayload : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<RestoreSnapshotPayload> = TYPE

    @JvmField
    val TYPE: CustomPacketPayload.Type<RestoreSnapshotPayload> = type("restore_snapshot")

    @JvmField
    val CODEC: StreamCodec<RegistryFriendlyByteBuf, RestoreSnapshotPayload> = StreamCodec.unit(RestoreSnapshotPayload)
}
