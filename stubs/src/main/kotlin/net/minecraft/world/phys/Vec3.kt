// Stand-in for Minecraft's Vec3 (written from this project's callers; not the real class).
package net.minecraft.world.phys

import java.util.Locale
import kotlin.math.sqrt

class Vec3(@JvmField val x: Double, @JvmField val y: Double, @JvmField val z: Double) {
    fun distanceToSqr(other: Vec3): Double {
        val dx = x - other.x
        val dy = y - other.y
        val dz = z - other.z
        return dx * dx + dy * dy + dz * dz
    }

    fun distanceTo(other: Vec3): Double = sqrt(distanceToSqr(other))

    fun add(dx: Double, dy: Double, dz: Double): Vec3 = Vec3(x + dx, y + dy, z + dz)

    override fun equals(other: Any?): Boolean = other is Vec3 && other.x == x && other.y == y && other.z == z
    override fun hashCode(): Int = listOf(x, y, z).hashCode()
    /**
     * Prints each coordinate to one decimal, separated by spaces, whereas Minecraft's Vec3 prints
     * full values as "(x, y, z)".
     */
    override fun toString(): String = String.format(Locale.ROOT, "%.1f %.1f %.1f", x, y, z)
}
