// Stand-in for Minecraft's Permissions and PermissionSet (written from this project's callers; not the real classes).
package net.minecraft.server.permissions

/** A permission held by every source whose operator level is at least [level]. */
class Permission(val id: String, val level: Int)

object Permissions {
    @JvmField
    val COMMANDS_GAMEMASTER = Permission("commands.gamemaster", 2)
}

/** The permissions of a player or of the console, by operator level (0 none, 4 owner/console). */
class PermissionSet(val level: Int) {
    fun hasPermission(permission: Permission): Boolean = level >= permission.level
}
