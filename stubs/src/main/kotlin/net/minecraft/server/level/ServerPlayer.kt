// Stand-in for Minecraft's ServerPlayer (written from this project's callers; not the real class).
package net.minecraft.server.level

import java.util.UUID
import net.minecraft.commands.CommandSource
import net.minecraft.commands.CommandSourceStack
import net.minecraft.network.chat.Component
import net.minecraft.server.permissions.PermissionSet
import net.minecraft.server.players.NameAndId
import net.minecraft.world.entity.player.Player

/** A joined player; what the server sends to it is printed on the console as that player's chat. */
class ServerPlayer(level: ServerLevel, name: String, uuid: UUID) : Player(level, name, uuid), CommandSource {
    override fun level(): ServerLevel = super.level() as ServerLevel

    fun nameAndId(): NameAndId = NameAndId(getUUID(), playerName)

    fun permissions(): PermissionSet = level().server.getProfilePermissions(nameAndId())

    override fun sendSystemMessage(message: Component) {
        level().server.output.accept("[$playerName] " + standin.game.Game.render(message))
    }

    fun createCommandSourceStack(): CommandSourceStack =
        CommandSourceStack(this, position(), level(), permissions(), playerName, this)

    // Older names used by the other-version files
    val field_70170_p: ServerLevel get() = level()
    val field_71133_b: net.minecraft.server.MinecraftServer get() = level().server
    fun func_211513_k(level: Int): Boolean = permissions().level >= level
    fun func_146103_bH(): NameAndId = nameAndId()
    fun func_145747_a(message: Component, sender: UUID) = sendSystemMessage(message)
}
