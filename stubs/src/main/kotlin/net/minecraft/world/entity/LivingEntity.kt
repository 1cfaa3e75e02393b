// Stand-in for Minecraft's LivingEntity (written from this project's callers; not the real class).
package net.minecraft.world.entity

import net.minecraft.world.level.Level

abstract class LivingEntity(level: Level, uuid: java.util.UUID = java.util.UUID.randomUUID()) : Entity(level, uuid) {
    /** True when no solid block lies between this entity's eyes and the other's. */
    fun hasLineOfSight(other: Entity): Boolean =
        other.level() === level() && level().isPathClear(getEyePosition(), other.getEyePosition())
}
