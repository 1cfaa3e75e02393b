// Stand-in for Minecraft's StreamCodec (written from this project's callers; not the real class).
package net.minecraft.network.codec

/** Writes a value into a buffer and reads it back. */
interface StreamCodec<B, V> {
    fun decode(buffer: B): V
    fun encode(buffer: B, value: V)

    companion object {
        /** Writes nothing and always reads [value]. */
        @JvmStatic
        fun <B, V> unit(value: V): StreamCodec<B, V> = of({ _, _ -> }, { value })

        @JvmStatic
        fun <B, V> of(encoder: (B, V) -> Unit, decoder: (B) -> V): StreamCodec<B, V> = object : StreamCodec<B, V> {
            override fun decode(buffer: B): V = decoder(buffer)
            override fun encode(buffer: B, value: V) = encoder(buffer, value)
        }
    }
}
