/*
 * Lists the snapshot request actions. They are sent by ordinal, so their order is part of the wire
 * format.
 */
package evrelia.mods.configurablezombieai.network

enum class WorldSnapshotAction {
    LIST,
    RESTORE
}
