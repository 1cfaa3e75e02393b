// Stand-in for Minecraft's Player (written from this project's callers; not the real class).
package net.minecraft.world.entity.player

import java.util.UUID
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.Level

abstract class Player(level: Level, val playerName: String, uuid: UUID) : LivingEntity(level, uuid) {
    override val typeName: String get() = "player"

    override val name: Component
        get() = Component.literal(playerName)
}
