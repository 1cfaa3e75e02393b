/*
 * Fabric common entrypoint that runs core initialization and network setup before registering any
 * event handlers. Commands are added each time the registration callback fires.
 */
package evrelia.mods.configurablezombieai.platform

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.minecraft.world.entity.monster.zombie.Zombie

import evrelia.mods.configurablezombieai.ConfigurableZombieAI
import evrelia.mods.configurablezombieai.command.ZombieAiCommands
import evrelia.mods.configurablezombieai.config.ZombieAiSavedData
import evrelia.mods.configurablezombieai.network.ZombieAiNetwork
import evrelia.mods.configurablezombieai.preset.PresetRateLimiter
import evrelia.mods.configurablezombieai.runtime.ZombieAiRuntime

object PlatformEntrypoint : ModInitializer {
    override fun onInitialize() {
        ConfigurableZombieAI.initialize()
        ZombieAiNetwork.initializeFabric()

        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            ZombieAiCommands.register(dispatcher)
        }

        // Each zombie that loads into a server world receives the current settings, covering both
        // spawned and reloaded zombies.
        ServerEntityEvents.ENTITY_LOAD.register { entity, _ ->
            if (entity is Zombie) {
                ZombieAiRuntime.applyCurrentSettings(entity)
            }
        }
        // Clearing cached saved data and rate limiter state keeps either from carrying into the
        // next server started in the same process.
        ServerLifecycleEvents.SERVER_STOPPED.register {
            ZombieAiSavedData.clearCache()
            PresetRateLimiter.clear()
        }
    }
}
