// Stand-in for Minecraft's TargetGoal (written from this project's callers; not the real class).
package net.minecraft.world.entity.ai.goal.target

import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.attributes.Attributes

/** Keeps a mob's target while it lives, stays within the follow range and (if it must be seen) was seen lately. */
open class TargetGoal(@JvmField protected val mob: Mob, private val mustSee: Boolean) {
    private var unseenTicks = 0

    open fun canContinueToUse(): Boolean {
        val target = mob.target ?: return false
        if (!target.isAlive() || target.level() !== mob.level()) return false
        val range = mob.getAttribute(Attributes.FOLLOW_RANGE)?.getValue() ?: 16.0
        if (mob.distanceTo(target) > range) return false
        if (mustSee) {
            unseenTicks = if (mob.hasLineOfSight(target)) 0 else unseenTicks + 1
            if (unseenTicks > UNSEEN_MEMORY_TICKS) return false
        }
        return true
    }

    companion object {
        const val UNSEEN_MEMORY_TICKS = 60
    }
}
