// Stand-in for Minecraft's PlayerList (written from this project's callers; not the real class).
package net.minecraft.server.players

import net.minecraft.server.level.ServerPlayer

/** The joined players and the operator list (operators get level 4). */
class PlayerList {
    val players = ArrayList<ServerPlayer>()
    private val ops = HashSet<NameAndId>()

    fun getPlayerByName(name: String): ServerPlayer? = players.firstOrNull { it.playerName.equals(name, ignoreCase = true) }

    fun op(profile: NameAndId) {
        ops.add(profile)
    }

    fun deop(profile: NameAndId) {
        ops.remove(profile)
    }

    fun isOp(profile: NameAndId): Boolean = profile in ops
}
