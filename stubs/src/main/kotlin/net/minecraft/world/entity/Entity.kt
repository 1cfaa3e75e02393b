// Stand-in for Minecraft's Entity (written from this project's callers; not the real class).
package net.minecraft.world.entity

import java.util.UUID
import net.minecraft.network.chat.Component
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

abstract class Entity(private val currentLevel: Level, private val uuid: UUID = UUID.randomUUID()) {
    private val id = NEXT_ID.incrementAndGet()
    @JvmField
    var tickCount = 0
    private var x = 0.0
    private var y = 0.0
    private var z = 0.0
    var customName: String? = null
    var isRemoved = false
        private set

    /** The entity kind as the summon command names it, e.g. "zombie". */
    abstract val typeName: String

    open fun level(): Level = currentLevel

    fun getUUID(): UUID = uuid

    fun getId(): Int = id

    open val name: Component
        get() = Component.literal(customName ?: typeName)

    fun position(): Vec3 = Vec3(x, y, z)

    /**
     * Every entity has an eye height of 1.62 unless a subclass overrides it, whereas Minecraft's
     * eye height depends on the entity type and its pose.
     */
    open fun getEyeHeight(): Double = 1.62

    fun getEyePosition(): Vec3 = Vec3(x, y + getEyeHeight(), z)

    fun setPos(x: Double, y: Double, z: Double) {
        this.x = x
        this.y = y
        this.z = z
    }

    fun distanceTo(other: Entity): Double = position().distanceTo(other.position())

    fun distanceToSqr(other: Entity): Double = position().distanceToSqr(other.position())

    open fun isAlive(): Boolean = !isRemoved

    open fun tick() {
        tickCount++
    }

    fun discard() {
        isRemoved = true
        currentLevel.removeEntity(this)
    }

    companion object {
        private val NEXT_ID = java.util.concurrent.atomic.AtomicInteger()
    }
}
