/*
 * Listing view of a preset, without its settings but with a trashed flag from the caller.
 */
package evrelia.mods.configurablezombieai.preset

import java.util.UUID

data class ZombieAiPresetSummary(
    val id: UUID,
    val name: String,
    val order: Int,
    val snapshotBeforeOverride: Boolean,
    val trashed: Boolean,
    val createdAtEpochMillis: Long,
    val lastEditedAtEpochMillis: Long,
    val lastEditedBy: String,
    val historyVerified: Boolean,
    val checksumVerified: Boolean,
)
