/*
 * Static accessors for the Fabric loader's config and game directories; @JvmStatic lets Java
 * callers use them as static methods.
 */
package evrelia.mods.configurablezombieai.platform

import java.nio.file.Path

import net.fabricmc.loader.api.FabricLoader

object PlatformPaths {
    @JvmStatic
    fun configDirectory(): Path = FabricLoader.getInstance().configDir

    @JvmStatic
    fun gameDirectory(): Path = FabricLoader.getInstance().gameDir
}
