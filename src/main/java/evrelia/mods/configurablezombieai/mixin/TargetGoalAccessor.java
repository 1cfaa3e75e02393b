/*
 * Exposes TargetGoal's mob field through a Mixin-generated getter, so other code can read which
 * mob runs a target goal.
 */
package evrelia.mods.configurablezombieai.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(TargetGoal.class)
public interface TargetGoalAccessor {

	@Accessor("mob")
	Mob czai$getMob();
}
