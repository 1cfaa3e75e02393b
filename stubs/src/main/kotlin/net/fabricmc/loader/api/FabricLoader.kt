// Stand-in for Fabric Loader's FabricLoader (written from this project's callers; not the real class).
package net.fabricmc.loader.api

import java.nio.file.Path

/** The game's folders; the stand-in game sets [gameDir] (default `run/`), and the config folder sits inside it. */
class FabricLoader private constructor() {
    var gameDir: Path = Path.of("run")
        get() = clientGameDir?.takeIf { clientSide } ?: field

    /** The client's folder, answered while client-side work runs (another installation in a dedicated game). */
    var clientGameDir: Path? = null
    private var clientSide = false

    /** Runs [action] as work of the client (true) or of the server (false), with that side's folders. */
    fun <T> onSide(client: Boolean, action: () -> T): T {
        val before = clientSide
        clientSide = client
        try {
            return action()
        } finally {
            clientSide = before
        }
    }
    val configDir: Path get() = gameDir.resolve("config")

    companion object {
        private val INSTANCE = FabricLoader()

        @JvmStatic fun getInstance(): FabricLoader = INSTANCE
    }
}
