// Stand-in for Minecraft's MinecraftServer (written from this project's callers; not the real class).
package net.minecraft.server

import java.nio.file.Path
import java.util.function.Consumer
import net.minecraft.commands.CommandSource
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.permissions.PermissionSet
import net.minecraft.server.players.NameAndId
import net.minecraft.server.players.PlayerList
import net.minecraft.world.phys.Vec3

/**
 * One world (folder [worldFolder]) with its dimensions, players and commands. [output] receives every line the
 * server prints to its console; the stand-in game sets it.
 */
class MinecraftServer(val worldFolder: Path, dedicated: Boolean, val output: Consumer<String>) : CommandSource {
    private val levels = LinkedHashMap<String, ServerLevel>()
    val playerList = PlayerList()
    val commands = Commands(if (dedicated) Commands.CommandSelection.DEDICATED else Commands.CommandSelection.INTEGRATED)

    /** The player who owns a singleplayer server; null on a dedicated server. */
    var singleplayerProfile: NameAndId? = null
    var tickCount = 0
        private set

    val allLevels: Iterable<ServerLevel>
        get() = levels.values.toList()

    fun addLevel(level: ServerLevel) {
        levels[level.dimensionId] = level
    }

    fun overworld(): ServerLevel = levels.getValue("overworld")

    fun isSingleplayerOwner(profile: NameAndId): Boolean = singleplayerProfile == profile

    /** Operator level of a profile: 4 for the singleplayer owner and for operators, else 0. */
    fun getProfilePermissions(profile: NameAndId): PermissionSet =
        PermissionSet(if (isSingleplayerOwner(profile) || playerList.isOp(profile)) 4 else 0)

    fun createCommandSourceStack(): CommandSourceStack =
        CommandSourceStack(this, Vec3(0.0, 0.0, 0.0), overworld(), PermissionSet(4), "Server", null)

    override fun sendSystemMessage(message: Component) {
        output.accept(standin.game.Game.render(message))
    }

    fun tickServer() {
        tickCount++
        levels.values.forEach(ServerLevel::tick)
    }

    fun saveAllData() {
        levels.values.forEach { it.dataStorage.save() }
    }
}
