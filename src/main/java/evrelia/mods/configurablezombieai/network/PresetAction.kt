/*
 * Lists the preset operations a PresetActionPayload can request.
 */
package evrelia.mods.configurablezombieai.network

/**
 * Entries are sent by ordinal, so reordering or inserting entries changes what a number means on
 * the wire.
 */
enum class PresetAction {
    LIST,
    CREATE_SERVER,
    SAVE_WORLD_SERVER,
    SAVE_WORLD_LOCAL,
    RENAME,
    MOVE_UP,
    MOVE_DOWN,
    TRASH,
    RESTORE,
    DELETE,
    EDIT_SERVER,
    UPDATE_SERVER,
    APPLY_SERVER,
    RESTORE_SNAPSHOT,
    DOWNLOAD_TO_CLIENT,
    APPLY_LOCAL,
}
