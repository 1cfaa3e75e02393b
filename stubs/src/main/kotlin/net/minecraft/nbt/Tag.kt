// Stand-in for Minecraft's NBT tag types (written from this project's callers; not the real classes).
package net.minecraft.nbt

import java.io.DataInput
import java.io.DataOutput

/** A stored value; [typeId] is the type byte written before it on disk. */
sealed interface Tag {
    val typeId: Int
    fun write(output: DataOutput)

    companion object {
        internal fun read(id: Int, input: DataInput, depth: Int): Tag {
            require(depth <= 512) { "Tag nested too deeply" }
            return when (id) {
                StringTag.ID -> StringTag(input.readUTF())
                IntTag.ID -> IntTag(input.readInt())
                LongTag.ID -> LongTag(input.readLong())
                DoubleTag.ID -> DoubleTag(input.readDouble())
                ByteTag.ID -> ByteTag(input.readByte())
                ListTag.ID -> ListTag().apply { repeat(input.readInt()) { add(read(input.readByte().toInt(), input, depth + 1)) } }
                CompoundTag.ID -> CompoundTag.readBody(input, depth + 1)
                else -> throw IllegalArgumentException("Unknown tag type $id")
            }
        }
    }
}

data class StringTag(val value: String) : Tag {
    override val typeId get() = ID
    override fun write(output: DataOutput) = output.writeUTF(value)
    companion object { const val ID = 8 }
}

data class IntTag(val value: Int) : Tag {
    override val typeId get() = ID
    override fun write(output: DataOutput) = output.writeInt(value)
    companion object { const val ID = 3 }
}

data class LongTag(val value: Long) : Tag {
    override val typeId get() = ID
    override fun write(output: DataOutput) = output.writeLong(value)
    companion object { const val ID = 4 }
}

data class DoubleTag(val value: Double) : Tag {
    override val typeId get() = ID
    override fun write(output: DataOutput) = output.writeDouble(value)
    companion object { const val ID = 6 }
}

/** Booleans are stored as a byte, 1 or 0. */
data class ByteTag(val value: Byte) : Tag {
    override val typeId get() = ID
    override fun write(output: DataOutput) = output.writeByte(value.toInt())
    companion object { const val ID = 1 }
}

/** An ordered list of tags; each element is written with its own type byte. */
class ListTag : ArrayList<Tag>(), Tag {
    override val typeId get() = ID
    override fun write(output: DataOutput) {
        output.writeInt(size)
        forEach { output.writeByte(it.typeId); it.write(output) }
    }
    fun getCompoundOrEmpty(index: Int): CompoundTag = getOrNull(index) as? CompoundTag ?: CompoundTag()
    companion object { const val ID = 9 }
}
