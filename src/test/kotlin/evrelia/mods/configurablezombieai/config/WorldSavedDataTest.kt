/*
 * Each test builds a temporary game directory whose main config sets only the snapshot cap, starts
 * a GameConsole on it and checks the results in status text and in the snapshot list screen.
 * Restart tests stop one console and start another on the same directory, so settings and history
 * have to come back from disk. One test writes the world data file itself as NBT.
 */
package evrelia.mods.configurablezombieai.config

import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import kotlin.io.path.writeText
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.NbtIo
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import evrelia.mods.configurablezombieai.server.GameConsole
import evrelia.mods.configurablezombieai.server.assertContains

/** The world's saved settings, their history and the protected snapshot, through commands and screens. */
class WorldSavedDataTest {
    /**
     * The config has to exist before a GameConsole starts on the directory, and only max_per_world
     * is written.
     */
    private fun gameDir(maxPerWorld: Int): Path = Files.createTempDirectory("czai-world").also {
        Files.createDirectories(it.resolve("config")).resolve("configurablezombieai.toml")
            .writeText("[snapshots]\nmax_per_world = $maxPerWorld\n")
    }

    /** Opens the snapshot list from the world editor and returns its rows. */
    private fun snapshotRows(game: GameConsole): List<String> {
        // Each click acts on the screen that the previous step opened, so this order is required.
        // Rows are the output lines that carry the ` row "` marker.
        game.run("/czai config_gui")
        game.run("click World Tools")
        return game.run("click World snapshots").lines().filter { it.contains(" row \"") }
    }

    @Test
    fun historyKeepsTheNewestWithinTheCapAndSurvivesARestart() {
        val dir = gameDir(2)
        val first = GameConsole(dir)
        // With a cap of 2, three changes leave only two history entries. The restart has to keep
        // both of them and the live value 42.
        listOf(40, 41, 42).forEach { first.run("/czai view_distance $it") }
        first.run("stop")
        val game = GameConsole(dir)
        assertContains(game.run("czai status"), "View distance: 42 blocks")
        val rows = snapshotRows(game)
        assertEquals(2, rows.size, rows.toString())
        rows.forEach { assertContains(it, "Player · command /czai view_distance") }
        // Row #0 has to show 41.00 in its detail view, a value from the kept changes rather than
        // the live 42.
        game.run("click #0")
        assertContains(game.run("click View"), "View distance: 41.00")
    }

    @Test
    fun capZeroKeepsNoHistory() {
        // With cap 0 a change still applies but records nothing, so the list is empty and the
        // screen shows its empty-state text.
        val game = GameConsole(gameDir(0))
        game.run("/czai view_distance 40")
        assertEquals(emptyList<String>(), snapshotRows(game))
        assertContains(game.run("screen"), "No settings changes have been captured in this world yet.")
    }

    @Test
    fun presetApplyKeepsTheProtectedSnapshotForRestore() {
        val game = GameConsole(gameDir(5))
        game.run("/czai config_gui")
        game.run("click World Tools")
        game.run("click Preset manager")
        game.run("click New Preset Editor")
        game.run("type Preset name=Quiet")
        game.run("click Edit Zombie AI Values")
        // This turns Mod enabled off in the preset, which is why status reads disabled after the
        // apply.
        game.run("click Mod enabled")
        game.run("click Save Changes")
        game.run("click Save to Client")
        // Matches a canonical UUID: 8 hex digits, then 27 characters of hex digits and hyphens, 36
        // characters in all.
        val id = Regex("[0-9a-f]{8}-[0-9a-f-]{27}").find(game.run("/czai preset list"))!!.value
        assertContains(game.run("/czai preset apply $id"), "previous settings were saved as 'snapshot before last override'")
        assertContains(game.run("/czai status"), "State: disabled")
        // Both restore commands reach the same protected snapshot. After the first one restores
        // it, the second finds it already applied.
        assertContains(game.run("/czai restore_snapshot"), "{green} ")
        assertContains(game.run("/czai status"), "State: enabled")
        assertContains(game.run("/czai preset restore_snapshot"), "{yellow} The protected snapshot is already applied.")
    }

    @Test
    fun restoringASnapshotThatLeftTheHistoryFails() {
        val game = GameConsole(gameDir(1))
        game.run("/czai view_distance 40")
        snapshotRows(game)
        game.run("click #0")
        // With cap 1, this change pushes the selected entry out of the history while its row is
        // still on screen.
        game.run("/czai view_distance 41")
        game.run("click Restore")
        assertContains(game.run("click Yes"), "That CZAI snapshot no longer exists.")
        assertContains(game.run("czai status"), "View distance: 41 blocks")
    }

    @Test
    fun malformedStoredSnapshotIsDropped() {
        val dir = gameDir(5)
        val settings = ZombieAiSettings.DEFAULT.copy(viewDistance = 77.0)
        val good = WorldSettingsSnapshot(UUID.randomUUID(), 1L, "Alex", "command test", ZombieAiSettings.DEFAULT)
        val bad = good.toTag().apply { putString("id", "not-a-uuid") }
        // The stored settings (77) differ from the good entry's defaults, so status shows that
        // they load from `settings`. The entry with the unparsable id comes first, and only it is
        // dropped.
        val stored = CompoundTag().apply {
            put("settings", ZombieAiSavedData.writeSettingsTag(settings))
            put("history", ListTag().apply { add(bad); add(good.toTag()) })
        }
        NbtIo.write(CompoundTag().apply { put("data", stored) }, dir.resolve("world/data/configurablezombieai.dat"))
        val game = GameConsole(dir)
        assertContains(game.run("czai status"), "View distance: 77 blocks")
        val rows = snapshotRows(game)
        assertEquals(1, rows.size, rows.toString())
        assertContains(rows.single(), "Alex · command test")
    }
}
