// Stand-in for Minecraft's AABB (written from this project's callers; not the real class).
package net.minecraft.world.phys

class AABB(
    @JvmField val minX: Double, @JvmField val minY: Double, @JvmField val minZ: Double,
    @JvmField val maxX: Double, @JvmField val maxY: Double, @JvmField val maxZ: Double,
) {
    constructor(a: Vec3, b: Vec3) : this(
        minOf(a.x, b.x), minOf(a.y, b.y), minOf(a.z, b.z),
        maxOf(a.x, b.x), maxOf(a.y, b.y), maxOf(a.z, b.z),
    )

    fun inflate(amount: Double): AABB =
        AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount)

    /**
     * Points on the max faces count as inside here, whereas Minecraft's AABB excludes its max
     * bounds.
     */
    fun contains(point: Vec3): Boolean =
        point.x in minX..maxX && point.y in minY..maxY && point.z in minZ..maxZ
}
