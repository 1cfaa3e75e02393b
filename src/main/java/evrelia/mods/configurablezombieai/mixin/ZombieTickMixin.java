/*
 * Hooks both ends of Zombie.tick: the start reapplies the runtime's current settings on ticks
 * divisible by 20, and the end, on the server only, lets the runtime choose a target.
 */
package evrelia.mods.configurablezombieai.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Zombie.class)
public abstract class ZombieTickMixin {

	@Inject(method = "tick", at = @At("HEAD"))
	private void czai$refreshFollowRange(CallbackInfo callback) {
		// Casting through Object is required because this class becomes part of Zombie only at
		// runtime.
		Zombie zombie = (Zombie) (Object) this;
		// Reapply the configured settings every 20 ticks
		if (zombie.tickCount % 20 == 0) {
			evrelia.mods.configurablezombieai.runtime.ZombieAiRuntime.applyCurrentSettings(zombie);
		}
	}

	@Inject(method = "tick", at = @At("TAIL"))
	private void czai$switchTarget(CallbackInfo callback) {
		Zombie zombie = (Zombie) (Object) this;
		if (zombie.level().isClientSide()) {
			return;
		}

		LivingEntity selected = evrelia.mods.configurablezombieai.runtime.ZombieAiRuntime.selectSwitchTarget(zombie);
		// A null choice keeps the current target, and setTarget runs only on a real change.
		if (selected != null && selected != zombie.getTarget()) {
			zombie.setTarget(selected);
		}
	}
}
