// Stand-in for Fabric's ClientModInitializer (written from this project's callers; not the real class).
package net.fabricmc.api

/** The `client` entry point: run once when the client loads the mod. */
fun interface ClientModInitializer {
    fun onInitializeClient()
}
