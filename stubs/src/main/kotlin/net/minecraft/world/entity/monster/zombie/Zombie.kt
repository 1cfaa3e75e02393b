// Stand-in for Minecraft's Zombie (written from this project's callers; not the real class).
package net.minecraft.world.entity.monster.zombie

import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.target.TargetGoal
import net.minecraft.world.level.Level

open class Zombie(level: Level) : Mob(level, 35.0) {
    override val typeName: String get() = "zombie"

    init {
        targetGoals.add(TargetGoal(this, true))
    }

    override fun tick() {
        super.tick()
    }
}
