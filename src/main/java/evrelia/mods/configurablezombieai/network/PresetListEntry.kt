/*
 * Holds one preset's identifier and name, plus its snapshot and verified flags.
 */
package evrelia.mods.configurablezombieai.network

import java.util.UUID

data class PresetListEntry(
    val id: UUID,
    val name: String,
    val snapshot: Boolean,
    val verified: Boolean,
)
