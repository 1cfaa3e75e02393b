/*
 * Immutable record of one world settings change: its id, creation time, actor, source text and a
 * settings value. The init block rejects invalid field values, and boundedActor and boundedSource
 * prepare raw text so it passes those checks. toTag writes the record as a CompoundTag, and
 * fromTag rebuilds it through the same constructor, so stored data gets the same checks.
 */
package evrelia.mods.configurablezombieai.config

import java.util.UUID
import net.minecraft.nbt.CompoundTag

data class WorldSettingsSnapshot(
    val id: UUID,
    val createdAtEpochMillis: Long,
    val actor: String,
    val source: String,
    val settings: ZombieAiSettings,
) {
    init {
        require(createdAtEpochMillis >= 0)
        require(actor.isNotBlank() && actor.length <= MAX_ACTOR_CHARACTERS)
        require(source.isNotBlank() && source.length <= MAX_SOURCE_CHARACTERS)
        // Settings are only accepted in normalized form; any value that normalized() would change
        // makes construction throw.
        require(settings == settings.normalized())
    }

    internal fun toTag(): CompoundTag = CompoundTag().apply {
        putString("id", id.toString())
        putLong("createdAt", createdAtEpochMillis)
        putString("actor", actor)
        putString("source", source)
        put("settings", ZombieAiSavedData.writeSettingsTag(settings))
    }

    companion object {
        const val MAX_ACTOR_CHARACTERS = 64
        const val MAX_SOURCE_CHARACTERS = 256

        /**
         * Trims the text, falls back to "Unknown" when nothing is left, and truncates to 64
         * characters, so a 70-character name keeps its first 64 and always passes the actor check
         * in init.
         */
        internal fun boundedActor(value: String): String = value.trim().ifEmpty { "Unknown" }
            .take(MAX_ACTOR_CHARACTERS)

        internal fun boundedSource(value: String): String = value.trim().ifEmpty { "unknown change" }
            .take(MAX_SOURCE_CHARACTERS)

        // Returns null when the stored snapshot is malformed or fails validation.
        internal fun fromTag(tag: CompoundTag): WorldSettingsSnapshot? = try {
            WorldSettingsSnapshot(
                id = UUID.fromString(tag.czaiString("id", "")),
                createdAtEpochMillis = tag.czaiLong("createdAt", -1L),
                actor = tag.czaiString("actor", ""),
                source = tag.czaiString("source", ""),
                settings = ZombieAiSavedData.readSettingsTag(tag.czaiCompound("settings")),
            )
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
