/*
 * Holds a stored zombie AI preset as an immutable record of settings, edit metadata and two
 * verification flags. It also carries the name, editor and timestamp limits used to validate
 * input. summary turns it into a listing entry, and editedBy returns a stamped copy.
 */
package evrelia.mods.configurablezombieai.preset

import java.nio.charset.StandardCharsets
import java.util.UUID
import evrelia.mods.configurablezombieai.config.ZombieAiSettings

data class ZombieAiPreset(
    val id: UUID,
    val name: String,
    val order: Int,
    val snapshotBeforeOverride: Boolean,
    val settings: ZombieAiSettings,
    val createdAtEpochMillis: Long,
    val lastEditedAtEpochMillis: Long,
    val lastEditedBy: String,
    val historyVerified: Boolean,
    val checksumVerified: Boolean = true,
) {
    /**
     * Trashed state is not stored on the preset, so the caller supplies it, and every other field
     * is copied unchanged.
     */
    fun summary(trashed: Boolean): ZombieAiPresetSummary {
        return ZombieAiPresetSummary(
            id = id,
            name = name,
            order = order,
            snapshotBeforeOverride = snapshotBeforeOverride,
            trashed = trashed,
            createdAtEpochMillis = createdAtEpochMillis,
            lastEditedAtEpochMillis = lastEditedAtEpochMillis,
            lastEditedBy = lastEditedBy,
            historyVerified = historyVerified,
            checksumVerified = checksumVerified,
        )
    }

    /**
     * A checksum failure is folded into history before the checksum flag resets: checksumVerified
     * false and historyVerified true gives historyVerified false and checksumVerified true.
     */
    fun editedBy(actor: String, time: Long = System.currentTimeMillis()): ZombieAiPreset =
        copy(
            lastEditedAtEpochMillis = time,
            lastEditedBy = actor,
            historyVerified = historyVerified && checksumVerified,
            checksumVerified = true,
        )

    companion object {
        const val MAX_NAME_CHARACTERS = 64
        const val MAX_NAME_BYTES = 256
        const val MAX_EDITOR_CHARACTERS = 64
        const val MAX_EDITOR_BYTES = 256
        const val UNKNOWN_TIMESTAMP = 0L
        const val MAX_TIMESTAMP = 253_402_300_799_999L
        const val UNVERIFIED_VALUE = "Could not be verified"
        const val SNAPSHOT_NAME = "snapshot before last override"

        @JvmStatic
        fun isValidName(value: String): Boolean = isValidText(value, MAX_NAME_CHARACTERS, MAX_NAME_BYTES)

        @JvmStatic
        fun isValidEditor(value: String): Boolean = isValidText(value, MAX_EDITOR_CHARACTERS, MAX_EDITOR_BYTES)

        @JvmStatic
        fun isValidTimestamp(value: Long): Boolean = value in UNKNOWN_TIMESTAMP..MAX_TIMESTAMP

        // Length counts UTF-16 units, so UTF-8 bytes are checked too; 64 three-byte characters use
        // 192 bytes and pass, while blank text or ISO control characters fail.
        private fun isValidText(value: String, maximumCharacters: Int, maximumBytes: Int): Boolean =
            value.isNotBlank() &&
                value.length <= maximumCharacters &&
                value.toByteArray(StandardCharsets.UTF_8).size <= maximumBytes &&
                value.none { it.isISOControl() }
    }
}
