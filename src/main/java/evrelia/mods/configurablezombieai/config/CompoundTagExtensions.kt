package evrelia.mods.configurablezombieai.config

import net.minecraft.nbt.CompoundTag

// Readers that give the default (an empty tag for compounds) when the key is absent or of another type.
internal fun CompoundTag.czaiString(key: String, default: String): String = getStringOr(key, default)

internal fun CompoundTag.czaiLong(key: String, default: Long): Long = getLongOr(key, default)

internal fun CompoundTag.czaiCompound(key: String): CompoundTag = getCompoundOrEmpty(key)
