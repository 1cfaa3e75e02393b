// Stand-in for Minecraft's Villager (written from this project's callers; not the real class).
package net.minecraft.world.entity.npc

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.Level

class Villager(level: Level) : LivingEntity(level) {
    override val typeName: String get() = "villager"
}
