// Stand-in for Minecraft's Level (written from this project's callers; not the real class).
package net.minecraft.world.level

import kotlin.math.ceil
import kotlin.math.floor
import net.minecraft.util.RandomSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/** Holds the entities and the solid blocks of one dimension; every other block is air. */
abstract class Level(seed: Long) {
    @JvmField
    val random: RandomSource = RandomSource.create(seed)
    private val entities = ArrayList<Entity>()
    private val solidBlocks = HashSet<Triple<Int, Int, Int>>()

    open fun isClientSide(): Boolean = false

    val allEntities: Iterable<Entity>
        get() = entities.toList()

    open fun addFreshEntity(entity: Entity): Boolean {
        if (entity in entities) return false
        entities.add(entity)
        return true
    }

    fun removeEntity(entity: Entity) {
        entities.remove(entity)
    }

    fun <T : Entity> getEntitiesOfClass(type: Class<T>, box: AABB): List<T> =
        entities.filter { type.isInstance(it) && !it.isRemoved && box.contains(it.position()) }.map(type::cast)

    fun setBlock(x: Int, y: Int, z: Int, solid: Boolean) {
        if (solid) solidBlocks.add(Triple(x, y, z)) else solidBlocks.remove(Triple(x, y, z))
    }

    fun isSolid(x: Int, y: Int, z: Int): Boolean = Triple(x, y, z) in solidBlocks

    /** Walks the segment in steps of at most a tenth of a block and reports whether no solid block lies on it. */
    fun isPathClear(from: Vec3, to: Vec3): Boolean {
        val steps = maxOf(1, ceil(from.distanceTo(to) * 10).toInt())
        for (i in 0..steps) {
            val t = i.toDouble() / steps
            val x = floor(from.x + (to.x - from.x) * t).toInt()
            val y = floor(from.y + (to.y - from.y) * t).toInt()
            val z = floor(from.z + (to.z - from.z) * t).toInt()
            if (isSolid(x, y, z)) return false
        }
        return true
    }
}
