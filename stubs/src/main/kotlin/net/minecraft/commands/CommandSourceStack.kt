// Stand-in for Minecraft's CommandSourceStack (written from this project's callers; not the real class).
package net.minecraft.commands

import java.util.function.Supplier
import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.server.permissions.PermissionSet
import net.minecraft.world.entity.Entity
import net.minecraft.world.phys.Vec3

class CommandSourceStack(
    private val output: CommandSource,
    val position: Vec3,
    val level: ServerLevel,
    private val permissions: PermissionSet,
    val textName: String,
    val entity: Entity?,
) {
    val server: MinecraftServer
        get() = level.server

    val player: ServerPlayer?
        get() = entity as? ServerPlayer

    fun permissions(): PermissionSet = permissions

    fun sendSystemMessage(message: Component) = output.sendSystemMessage(message)

    /**
     * broadcastToOps is ignored in this stub, while Minecraft's sendSuccess also sends the message
     * to other operators when it is true.
     */
    fun sendSuccess(message: Supplier<Component>, broadcastToOps: Boolean) = output.sendSystemMessage(message.get())

    fun sendFailure(message: Component) = output.sendSystemMessage(message.copy().withStyle(ChatFormatting.RED))
}
