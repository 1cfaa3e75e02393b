/*
 * Starts the game on seeded config files, then reads what the mod rewrote, what /czai status
 * reports and what the audit log holds. Each test gets a fresh temporary game directory with both
 * TOML files in place before start-up, so the assertions see the mod's load-and-write-back pass.
 */
package evrelia.mods.configurablezombieai.config

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readLines
import kotlin.io.path.readText
import kotlin.io.path.writeText
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import evrelia.mods.configurablezombieai.server.GameConsole
import evrelia.mods.configurablezombieai.server.assertContains

/** Start-up config files and the audit log, through the game as it starts the mod. */
class ConfigFilesTest {
    /**
     * The zombie file defaults to empty, which reads as every key missing.
     */
    private fun gameDir(modConfig: String, zombieConfig: String = ""): Path =
        Files.createTempDirectory("czai-config").also {
            val config = Files.createDirectories(it.resolve("config"))
            config.resolve("configurablezombieai.toml").writeText(modConfig)
            config.resolve("configurablezombieai-zombie-ai.toml").writeText(zombieConfig)
        }

    @Test
    fun rejectedEntriesFallBackAndSavedValuesAreReadBack() {
        // Rejected entries here are an unknown strategy, a zero entry cap, a string given for a
        // boolean and a view distance far above its range. The escaped quotes, the backslash and
        // the quoted pattern letter must survive the round trip.
        val dir = gameDir(
            "[logging]\nstrategy = \"loud\"\nmax_entries = 0\nentry_format = \"say \\\"%player%\\\" \\\\ %time% %changes%\"\ntime_format = \"'Y'yyyy\"\n" +
                "[logging.preset_actions]\nreordering = true\n[snapshots]\nmax_per_world = 3\n",
            "[general]\nenabled = \"yes\"\nview_distance = 9999.0\n[target_switching]\ninterval_ticks = 80\nproximity_bias = -2\n",
        )
        val game = GameConsole(dir)
        val modConfig = dir.resolve("config/configurablezombieai.toml").readText()
        assertContains(modConfig, "strategy = \"console\"")
        assertContains(modConfig, "max_entries = 200")
        assertContains(modConfig, "entry_format = \"say \\\"%player%\\\" \\\\ %time% %changes%\"\ntime_format = \"'Y'yyyy\"")
        // The other action switches are written with their defaults around the user's reordering =
        // true, and the explanatory comment is added above it.
        assertContains(modConfig, "[logging.preset_actions]\ncreation = true\nediting = true\nrenaming = true\n# Reordering is noisy and therefore disabled by default.\nreordering = true")
        assertContains(modConfig, "max_per_world = 3")
        val zombieConfig = dir.resolve("config/configurablezombieai-zombie-ai.toml").readText()
        assertContains(zombieConfig, "enabled = true")
        // 35.0 replaces the out-of-range 9999.0.
        assertContains(zombieConfig, "view_distance = 35.0")
        assertContains(zombieConfig, "interval_ticks = 80")
        // The integer -2 is in range, so it is kept and rewritten as a decimal.
        assertContains(zombieConfig, "proximity_bias = -2.0")
        // A new world starts from the default preset file.
        assertContains(game.run("czai status"), "Interval: 80 ticks")
        game.run("stop")
        // A second start must leave the mod file exactly as the first start wrote it, which shows
        // that its saved values read back unchanged.
        GameConsole(dir)
        assertEquals(modConfig, dir.resolve("config/configurablezombieai.toml").readText())
    }

    @Test
    fun auditEntriesFollowTheFormatAndKeepTheNewest() {
        val dir = gameDir(
            "[logging]\nstrategy = \"log_file\"\nmax_entries = 2\nentry_format = \"%player%|%scope%|%source%|%changes%|%time%\"\ntime_format = \"yyyy\"\n",
        )
        val game = GameConsole(dir)
        // With max_entries = 2, this first of three changes is later pushed out of the file.
        game.run("/czai view_distance 40")
        game.run("/czai disable")
        game.run("czai set switch_interval_ticks 60")
        val log = dir.resolve("logs/configurablezombieai-settings.log").readLines()
        assertEquals(2, log.size)
        // Only the text before the last | is compared, since the time varies. The yyyy pattern
        // makes that last field four digits.
        assertEquals("Player|this world's Zombie AI settings|command /czai disable|enabled=true->false", log[0].substringBeforeLast('|'))
        // Only the changed key appears, under its TOML name, with its old and new values.
        assertEquals("Server|this world's Zombie AI settings|command /czai set switch_interval_ticks|interval_ticks=40->60", log[1].substringBeforeLast('|'))
        assertTrue(log[1].substringAfterLast('|').matches(Regex("\\d{4}")))
        // Preset creation is logged; moving a preset is not, since reordering is off by default.
        game.run("/czai config_gui")
        game.run("click World Tools")
        game.run("click Preset manager")
        game.run("click New Preset Editor")
        game.run("type Preset name=Alpha")
        game.run("click Save to Client")
        val created = dir.resolve("logs/configurablezombieai-settings.log").readLines().last()
        assertContains(created, "Player|preset 'Alpha' (")
        // The source text comes from the CREATION action name.
        assertContains(created, "|preset creation|created active preset|")
        game.run("click New Preset Editor")
        game.run("type Preset name=Beta")
        game.run("click Save to Client")
        game.run("click Alpha")
        game.run("click ↓")
        assertFalse(dir.resolve("logs/configurablezombieai-settings.log").readText().contains("reordering"))
    }

    @Test
    fun noneStrategyWritesNoLog() {
        // With the none strategy, write returns before any file work, so the log file is never
        // created.
        val dir = gameDir("[logging]\nstrategy = \"none\"\n")
        GameConsole(dir).run("/czai view_distance 40")
        assertFalse(Files.exists(dir.resolve("logs/configurablezombieai-settings.log")))
    }
}
