/*
 * Lists editor actions. The network id is the ordinal: 0 is APPLY_TO_WORLD, 1 is
 * EXPORT_LOCAL_COPY, and any other id throws.
 */
package evrelia.mods.configurablezombieai.network

internal enum class ConfigAction {
    APPLY_TO_WORLD,
    EXPORT_LOCAL_COPY;

    companion object {
        fun fromNetworkId(id: Int): ConfigAction =
            values().getOrNull(id)
                ?: throw IllegalArgumentException(
                    "Unknown configuration action: $id"
                )
    }
}
