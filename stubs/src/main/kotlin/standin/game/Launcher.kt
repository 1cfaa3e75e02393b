// Stand-in game launcher: the host's start-up for this project's stand-in game (not a real game class).
package standin.game

import java.util.function.Function
import standin.mixin.GameClassLoader

/**
 * Starts the stand-in game in a class loader that applies the mods' mixins, then feeds it the lines
 * of standard input. Options: `--game-dir DIR` (default run), `--mode singleplayer|dedicated`
 * (default singleplayer), `--server-address ADDR` (default 127.0.0.1).
 */
object Launcher {
    @JvmStatic
    fun main(args: Array<String>) {
        val console = start(args)
        while (true) {
            val line = readlineOrNull() ?: break
            console.apply(line)
            if (line.trim() == "stop") return
        }
        console.apply("stop")
    }

    /**
     * Starts a game instance and returns its console: a function that runs one line and returns what
     * it printed. Each call starts a fresh instance in its own class loader.
     */
    @JvmStatic
    fun start(args: Array<String>): Function<String, String> {
        val loader = GameClassLoader(Launcher::class.java.classLoader)
        GameClassLoader.transformer()
        val game = Class.forName("standin.game.Game", true, loader)
        @Suppress("UNCHECKED_CAST")
        return game.getMethod("start", Array<String>::class.java).invoke(null, args) as Function<String, String>
    }

    private fun readlineOrNull(): String? = readLine()
}
