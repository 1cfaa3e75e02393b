package evrelia.mods.configurablezombieai.server

import java.nio.file.Files
import java.nio.file.Path
import java.util.function.Function
import standin.game.Launcher

/** Drives the stand-in game's console as a user would: each line returns what it printed. */
class GameConsole(val dir: Path = Files.createTempDirectory("czai-game"), mode: String = "singleplayer") {
    private val console: Function<String, String> = Launcher.start(arrayOf("--game-dir", dir.toString(), "--mode", mode))

    fun run(line: String): String = console.apply(line)

    /** The `entities` line of the entity with this id, e.g. "#2 zombie ... target=#3 villager persistent=no". */
    fun entity(id: Int): String = run("entities").lines().first { it.startsWith("#$id ") }

    /** Summons and returns the new entity's id. */
    fun summon(kind: String, x: Int, name: String = ""): Int =
        Regex("#(\\d+)").find(run("summon $kind $x 0 0 $name".trim()))!!.groupValues[1].toInt()

    fun targetOf(id: Int): String = entity(id).substringAfter("target=").substringBefore(" persistent")
}

fun assertContains(text: String, expected: String) =
    org.junit.jupiter.api.Assertions.assertTrue(text.contains(expected)) { "expected <$expected> in:\n$text" }
