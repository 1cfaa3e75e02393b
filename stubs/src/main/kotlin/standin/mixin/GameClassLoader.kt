// Stand-in for the host loader's class loader (written for this project's stand-in game; not the real class).
package standin.mixin

import org.spongepowered.asm.launch.MixinBootstrap
import org.spongepowered.asm.mixin.MixinEnvironment
import org.spongepowered.asm.mixin.Mixins
import org.spongepowered.asm.mixin.transformer.IMixinTransformer
import org.spongepowered.asm.service.MixinService

/**
 * Loads the game's and the mods' classes itself, each through the Mixin transformer; libraries
 * (Java, Kotlin, Mixin, ASM, Gson, slf4j, netty, TOML, JUnit) come from the parent.
 */
class GameClassLoader(parent: ClassLoader) : ClassLoader("standin-game", parent) {
    init {
        StandinMixinService.gameLoader = this
    }

    override fun loadClass(name: String, resolve: Boolean): Class<*> {
        if (!isGameClass(name)) return super.loadClass(name, resolve)
        synchronized(getClassLoadingLock(name)) {
            val loaded = findLoadedClass(name) ?: run {
                val bytes = StandinMixinService.classBytes(name) ?: throw ClassNotFoundException(name)
                val transformed = transformer().transformClassBytes(name, name, bytes) ?: bytes
                defineClass(name, transformed, 0, transformed.size)
            }
            if (resolve) resolveClass(loaded)
            return loaded
        }
    }

    companion object {
        private val gamePackages = listOf(
            "net.minecraft.", "net.minecraftforge.", "net.fabricmc.", "com.mojang.", "standin.game.",
            "dev.isxander.", "com.terraformersmc.", "me.shedaniel.", "evrelia.",
        )
        private var transformer: IMixinTransformer? = null

        fun isGameClass(name: String): Boolean =
            gamePackages.any(name::startsWith) && !name.startsWith("standin.game.Launcher")

        /**
         * Starts Mixin once per process: bootstrap, side, the mods' mixin configs, the DEFAULT phase
         * and the transformer.
         */
        @JvmStatic
        @Synchronized
        fun transformer(): IMixinTransformer = transformer ?: run {
            MixinBootstrap.init()
            MixinEnvironment.getDefaultEnvironment().side = MixinEnvironment.Side.SERVER
            ModMetadata.load(GameClassLoader::class.java.classLoader).flatMap { it.mixinConfigs }.forEach(Mixins::addConfiguration)
            val gotoPhase = MixinEnvironment::class.java.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase::class.java)
            gotoPhase.isAccessible = true
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT)
            (MixinService.getService() as StandinMixinService).createTransformer().also { transformer = it }
        }
    }
}
