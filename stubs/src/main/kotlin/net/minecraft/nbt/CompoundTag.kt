// Stand-in for Minecraft's CompoundTag (written from this project's callers; not the real class).
package net.minecraft.nbt

import java.io.DataInput
import java.io.DataOutput
import java.util.Optional

/** Named tags; the typed getters give empty (or the fallback) when the key is absent or of another type. */
class CompoundTag : Tag {
    private val tags = LinkedHashMap<String, Tag>()
    override val typeId get() = ID

    fun contains(key: String): Boolean = key in tags
    fun get(key: String): Tag? = tags[key]

    fun put(key: String, tag: Tag): Tag? = tags.put(key, tag)
    fun putString(key: String, value: String) { tags[key] = StringTag(value) }
    fun putInt(key: String, value: Int) { tags[key] = IntTag(value) }
    fun putLong(key: String, value: Long) { tags[key] = LongTag(value) }
    fun putDouble(key: String, value: Double) { tags[key] = DoubleTag(value) }
    fun putBoolean(key: String, value: Boolean) { tags[key] = ByteTag(if (value) 1 else 0) }

    fun getString(key: String): Optional<String> = Optional.ofNullable((tags[key] as? StringTag)?.value)
    /**
     * These getters need exactly the matching tag class, so getInt on a ByteTag gives empty,
     * unlike Minecraft, whose numeric getters convert any numeric tag.
     */
    fun getInt(key: String): Optional<Int> = Optional.ofNullable((tags[key] as? IntTag)?.value)
    fun getLong(key: String): Optional<Long> = Optional.ofNullable((tags[key] as? LongTag)?.value)
    fun getDouble(key: String): Optional<Double> = Optional.ofNullable((tags[key] as? DoubleTag)?.value)
    fun getBoolean(key: String): Optional<Boolean> = Optional.ofNullable((tags[key] as? ByteTag)?.let { it.value != 0.toByte() })
    fun getCompound(key: String): Optional<CompoundTag> = Optional.ofNullable(tags[key] as? CompoundTag)
    fun getList(key: String): Optional<ListTag> = Optional.ofNullable(tags[key] as? ListTag)

    fun getStringOr(key: String, fallback: String): String = getString(key).orElse(fallback)
    fun getLongOr(key: String, fallback: Long): Long = getLong(key).orElse(fallback)
    fun getCompoundOrEmpty(key: String): CompoundTag = getCompound(key).orElseGet(::CompoundTag)
    fun getListOrEmpty(key: String): ListTag = getList(key).orElseGet(::ListTag)

    /** Each entry: type byte, key, value; a 0 byte ends the compound. */
    override fun write(output: DataOutput) {
        tags.forEach { (key, tag) ->
            output.writeByte(tag.typeId)
            output.writeUTF(key)
            tag.write(output)
        }
        output.writeByte(0)
    }

    override fun equals(other: Any?): Boolean = other is CompoundTag && other.tags == tags
    override fun hashCode(): Int = tags.hashCode()
    /**
     * This is not SNBT as in Minecraft: each value prints its own toString, so a string shows as
     * StringTag(value=...).
     */
    override fun toString(): String = tags.entries.joinToString(",", "{", "}") { (key, tag) -> "$key:$tag" }

    companion object {
        const val ID = 10

        internal fun readBody(input: DataInput, depth: Int): CompoundTag {
            val tag = CompoundTag()
            while (true) {
                val type = input.readByte().toInt()
                if (type == 0) return tag
                tag.tags[input.readUTF()] = Tag.read(type, input, depth)
            }
        }
    }
}
