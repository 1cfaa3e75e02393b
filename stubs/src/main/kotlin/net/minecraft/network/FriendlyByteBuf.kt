// Stand-in for Minecraft's FriendlyByteBuf (written from this project's callers; not the real class).
package net.minecraft.network

import io.netty.buffer.ByteBuf
import io.netty.buffer.Unpooled
import java.nio.charset.StandardCharsets
import java.util.UUID

/** Packet buffer over a real netty [ByteBuf]: big-endian numbers, VarInts, UTF-8 strings with a length cap. */
open class FriendlyByteBuf(val source: ByteBuf = Unpooled.buffer()) {
    fun readableBytes(): Int = source.readableBytes()

    fun writeBoolean(value: Boolean): FriendlyByteBuf = apply { source.writeBoolean(value) }
    fun readBoolean(): Boolean = source.readBoolean()
    fun writeByte(value: Int): FriendlyByteBuf = apply { source.writeByte(value) }
    fun readByte(): Byte = source.readByte()
    fun writeInt(value: Int): FriendlyByteBuf = apply { source.writeInt(value) }
    fun readInt(): Int = source.readInt()
    fun writeLong(value: Long): FriendlyByteBuf = apply { source.writeLong(value) }
    fun readLong(): Long = source.readLong()
    fun writeDouble(value: Double): FriendlyByteBuf = apply { source.writeDouble(value) }
    fun readDouble(): Double = source.readDouble()

    /** Seven bits per byte, low bits first; the high bit marks that more bytes follow (at most 5). */
    fun writeVarInt(value: Int): FriendlyByteBuf = apply {
        var rest = value
        while (rest and 0x7F.inv() != 0) {
            source.writeByte((rest and 0x7F) or 0x80)
            rest = rest ushr 7
        }
        source.writeByte(rest)
    }

    fun readVarInt(): Int {
        var value = 0
        for (index in 0 until 5) {
            val byte = source.readByte().toInt()
            value = value or ((byte and 0x7F) shl (7 * index))
            if (byte and 0x80 == 0) return value
        }
        throw IllegalArgumentException("VarInt too big")
    }

    fun writeUUID(value: UUID): FriendlyByteBuf = apply {
        source.writeLong(value.mostSignificantBits)
        source.writeLong(value.leastSignificantBits)
    }

    fun readUUID(): UUID = UUID(source.readLong(), source.readLong())

    /** A VarInt byte count, then the UTF-8 bytes; a string longer than [maxLength] characters throws. */
    @JvmOverloads
    fun writeUtf(value: String, maxLength: Int = Short.MAX_VALUE.toInt()): FriendlyByteBuf = apply {
        require(value.length <= maxLength) { "String too big (was ${value.length} characters, max $maxLength)" }
        val bytes = value.toByteArray(StandardCharsets.UTF_8)
        require(bytes.size <= maxLength * 3) { "String too big (was ${bytes.size} bytes encoded, max ${maxLength * 3})" }
        writeVarInt(bytes.size)
        source.writeBytes(bytes)
    }

    @JvmOverloads
    fun readUtf(maxLength: Int = Short.MAX_VALUE.toInt()): String {
        val size = readVarInt()
        require(size in 0..maxLength * 3) { "The received encoded string buffer length is not allowed ($size > ${maxLength * 3})" }
        require(size <= source.readableBytes()) { "Not enough bytes in buffer, expected $size" }
        val value = source.readCharSequence(size, StandardCharsets.UTF_8).toString()
        require(value.length <= maxLength) { "The received string length is longer than maximum allowed (${value.length} > $maxLength)" }
        return value
    }

    // Older names used by the other-version files
    fun func_150787_b(value: Int): FriendlyByteBuf = writeVarInt(value)
    fun func_150792_a(): Int = readVarInt()
    fun func_179252_a(value: UUID): FriendlyByteBuf = writeUUID(value)
    fun func_179253_g(): UUID = readUUID()
    fun func_211400_a(value: String, maxLength: Int): FriendlyByteBuf = writeUtf(value, maxLength)
    fun func_150789_c(maxLength: Int): String = readUtf(maxLength)
}
