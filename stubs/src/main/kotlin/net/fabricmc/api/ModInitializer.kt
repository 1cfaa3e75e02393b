// Stand-in for Fabric's ModInitializer (written from this project's callers; not the real class).
package net.fabricmc.api

/** The `main` entry point: run once when the game loads the mod. */
fun interface ModInitializer {
    fun onInitialize()
}
