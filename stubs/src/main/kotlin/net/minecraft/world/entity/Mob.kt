// Stand-in for Minecraft's Mob (written from this project's callers; not the real class).
package net.minecraft.world.entity

import net.minecraft.world.entity.ai.attributes.Attribute
import net.minecraft.world.entity.ai.attributes.AttributeInstance
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.ai.goal.target.TargetGoal
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level

abstract class Mob(level: Level, followRange: Double) : LivingEntity(level) {
    var target: LivingEntity? = null
    private val attributes = mapOf(Attributes.FOLLOW_RANGE to AttributeInstance(Attributes.FOLLOW_RANGE, followRange))
    private var persistenceRequired = false
    protected val targetGoals = ArrayList<TargetGoal>()

    fun getAttribute(attribute: Attribute): AttributeInstance? = attributes[attribute]

    fun setPersistenceRequired() {
        persistenceRequired = true
    }

    fun isPersistenceRequired(): Boolean = persistenceRequired

    override fun tick() {
        super.tick()
        checkDespawn()
        if (isRemoved) return
        // A target goal that may not continue drops the target.
        if (target != null && targetGoals.any { !it.canContinueToUse() }) target = null
    }

    /** The distance rule: a mob that needs no persistence despawns with no player within 128 blocks. */
    fun checkDespawn() {
        if (persistenceRequired) return
        val nearest = level().allEntities.filterIsInstance<Player>().minOfOrNull { distanceTo(it) }
        if (nearest == null || nearest > DESPAWN_DISTANCE) discard()
    }

    companion object {
        const val DESPAWN_DISTANCE = 128.0
    }
}
