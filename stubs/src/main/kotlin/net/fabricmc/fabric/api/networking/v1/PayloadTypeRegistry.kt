// Stand-in for Fabric API's PayloadTypeRegistry (written from this project's callers; not the real class).
package net.fabricmc.fabric.api.networking.v1

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.Identifier

/** The codec of each payload type, per direction; a type can be registered once per direction. */
class PayloadTypeRegistry<B> private constructor(private val direction: String) {
    private val codecs = LinkedHashMap<CustomPacketPayload.Type<*>, StreamCodec<in B, out CustomPacketPayload>>()

    fun <T : CustomPacketPayload> register(type: CustomPacketPayload.Type<T>, codec: StreamCodec<in B, T>): CustomPacketPayload.Type<T> {
        require(type !in codecs) { "Payload type ${type.id} is already registered $direction" }
        codecs[type] = codec
        return type
    }

    fun isRegistered(type: CustomPacketPayload.Type<*>): Boolean = type in codecs

    /** The registered type with this id, if any (the receiving side reads the id off the wire). */
    fun type(id: Identifier): CustomPacketPayload.Type<*>? = codecs.keys.firstOrNull { it.id == id }

    @Suppress("UNCHECKED_CAST")
    fun <T : CustomPacketPayload> codec(type: CustomPacketPayload.Type<T>): StreamCodec<in B, T>? =
        codecs[type] as StreamCodec<in B, T>?

    companion object {
        private val CLIENTBOUND = PayloadTypeRegistry<RegistryFriendlyByteBuf>("clientbound")
        private val SERVERBOUND = PayloadTypeRegistry<RegistryFriendlyByteBuf>("serverbound")

        @JvmStatic fun clientboundPlay(): PayloadTypeRegistry<RegistryFriendlyByteBuf> = CLIENTBOUND
        @JvmStatic fun serverboundPlay(): PayloadTypeRegistry<RegistryFriendlyByteBuf> = SERVERBOUND
    }
}
