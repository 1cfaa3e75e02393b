/*
 * Holds the mod identifier and shared logger; initialize loads the new-world default preset config
 * and then the mod config, and logs only after both loads return.
 */
package evrelia.mods.configurablezombieai

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import evrelia.mods.configurablezombieai.config.CzaiModConfig
import evrelia.mods.configurablezombieai.config.ZombieAiDefaultConfig
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object ConfigurableZombieAI {
    const val ID = "configurablezombieai"

    @JvmField
    val LOGGER: Logger = LoggerFactory.getLogger(ID)

    @JvmStatic
    fun initialize() {
        ZombieAiDefaultConfig.load()
        CzaiModConfig.load()
        LOGGER.info("Configurable Zombie AI initialized")
    }
}
