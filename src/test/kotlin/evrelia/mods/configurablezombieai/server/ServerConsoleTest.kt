/*
 * Drives the /czai commands on fresh games. Lines with a leading slash come from the player, whose
 * output is tagged [Player], and bare lines come from the server console. The colour tag gives the
 * outcome: {green} for a change, {yellow} for no change, {red} for an error and {gold} for the
 * status heading.
 */
package evrelia.mods.configurablezombieai.server

import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ServerConsoleTest {
    @Test
    fun startWritesConfigsAndStatusShowsToConsoleAndPlayer() {
        val game = GameConsole()
        // Starting the game is enough to write both config files.
        assertTrue(Files.exists(game.dir.resolve("config/configurablezombieai.toml")))
        assertTrue(Files.exists(game.dir.resolve("config/configurablezombieai-zombie-ai.toml")))
        assertContains(game.run("czai status"), "{gold} Configurable Zombie AI — current world")
        assertContains(game.run("/czai"), "[Player] {gold} Configurable Zombie AI")
    }

    @Test
    fun enableDisableSetAndViewDistance() {
        val game = GameConsole()
        assertContains(game.run("/czai disable"), "{green} Mod AI changed to disabled.")
        assertContains(game.run("/czai disable"), "{yellow} Mod AI is already disabled.")
        assertContains(game.run("/czai enable"), "Mod AI changed to enabled.")
        assertContains(game.run("/czai view_distance 64"), "View distance changed to 64 blocks.")
        // Each value has to differ from its default, because the first set must report a change in
        // green and the repeat must report no change in yellow.
        val values = mapOf(
            "ignore_line_of_sight" to "true", "disable_zombie_despawn" to "true", "view_distance" to "70.5",
            "acquisition_distance_variability" to "4", "acquisition_closest_chance_percent" to "50",
            "switch_enabled" to "true", "switch_interval_ticks" to "10", "switch_search_radius" to "20",
            "switch_target_bias" to "-3", "switch_current_target_bias" to "2", "switch_closer_than_current_bias" to "5",
        )
        for ((key, value) in values) {
            assertContains(game.run("/czai set $key $value"), "{green} ")
            assertContains(game.run("/czai set $key $value"), "{yellow} ")
        }
        // The three biases print in the order target, current-target, closer-than-current, giving
        // -3 / 2 / 5.
        assertContains(game.run("czai status"), "Proximity / current / improvement biases: -3 / 2 / 5")
        // 21 is above the argument's maximum of 20, so parsing fails before the command runs.
        assertContains(game.run("/czai set switch_target_bias 21"), "{red} Double must not be more than 20.0, found 21.0")
        assertContains(game.run("/czai set switch_enabled maybe"), "{red} Invalid bool")
        // No child below `set` takes the word `nothing`, so the dispatcher reports an incorrect
        // argument.
        assertContains(game.run("/czai set nothing 1"), "{red} Incorrect argument for command")
    }

    @Test
    fun settingsSurviveRestart() {
        val first = GameConsole()
        first.run("/czai view_distance 99")
        first.run("stop")
        // A stopped console still answers each line with the stopped message. A new console on the
        // same directory has to read 99.
        assertContains(first.run("czai status"), "The server has stopped.")
        assertContains(GameConsole(first.dir).run("czai status"), "View distance: 99 blocks")
    }

    @Test
    fun presetsAndSnapshots() {
        val game = GameConsole()
        assertContains(game.run("/czai preset list"), "{yellow} No active CZAI presets are saved on this host.")
        // A well-formed UUID that names no preset and a malformed one fail with different errors.
        assertContains(game.run("/czai preset apply 123e4567-e89b-12d3-a456-426614174000"), "{red} No active CZAI preset exists")
        assertContains(game.run("/czai preset apply not-a-uuid"), "{red} Invalid UUID")
        assertContains(game.run("/czai restore_snapshot"), "{red} No pre-preset override snapshot is available.")
        assertContains(game.run("/czai preset restore_snapshot"), "{red} No pre-preset override snapshot is available.")
    }

    @Test
    fun killAllAndRadius() {
        val game = GameConsole()
        game.run("summon zombie 3 0 0")
        game.run("summon zombie 50 0 0")
        game.run("summon zombie 60 0 0")
        // Zombies stand at x 3, 50 and 60, and only the one at 3 is expected within 10 blocks.
        // Kill all then removes the other two, which leaves one non-zombie entity.
        assertContains(game.run("/czai kill radius 10"), "{green} Removed 1 zombies within 10 blocks.")
        assertContains(game.run("czai kill all"), "Removed 2 zombies.")
        assertContains(game.run("entities"), "1 entities")
    }

    @Test
    fun guisNeedAPlayer() {
        val game = GameConsole()
        assertContains(game.run("czai config_gui"), "{red} The world editor can only be opened by a player.")
        assertContains(game.run("czai preset_gui"), "{red} The preset selector can only be opened by a player.")
        // The console uses preset_gui, while the player here uses the `preset gui` form. Both
        // player forms open without an error.
        assertTrue("{red}" !in game.run("/czai config_gui"))
        assertTrue("{red}" !in game.run("/czai preset gui"))
    }

    @Test
    fun dedicatedServerGivesNonOperatorsNoCommand() {
        val game = GameConsole(mode = "dedicated")
        // On a dedicated server a non-operator gets the unknown-command error until op is granted.
        assertContains(game.run("/czai status"), "[Player] {red} Unknown or incomplete command")
        assertContains(game.run("op Player"), "Made Player a server operator")
        assertContains(game.run("/czai status"), "State: enabled")
        assertContains(game.run("nonsense"), "{red} Unknown or incomplete command")
    }
}
