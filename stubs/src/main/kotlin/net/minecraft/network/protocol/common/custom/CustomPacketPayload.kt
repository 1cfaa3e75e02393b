// Stand-in for Minecraft's CustomPacketPayload (written from this project's callers; not the real class).
package net.minecraft.network.protocol.common.custom

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.resources.Identifier

/** A mod packet: it names its [Type], and a codec registered for that type carries it. */
interface CustomPacketPayload {
    fun type(): Type<out CustomPacketPayload>

    data class Type<T : CustomPacketPayload>(val id: Identifier)

    companion object {
        /** A codec from a writer taking (payload, buffer) and a reader. */
        @JvmStatic
        fun <B : FriendlyByteBuf, T : CustomPacketPayload> codec(writer: (T, B) -> Unit, reader: (B) -> T): StreamCodec<B, T> =
            StreamCodec.of({ buffer, value -> writer(value, buffer) }, reader)
    }
}
