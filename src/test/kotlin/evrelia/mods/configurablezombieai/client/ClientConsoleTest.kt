/*
 * Drives the mod's client screens through a console started by Launcher, giving one text command
 * per user action. The tests check what the screens print, what the server reports through /czai
 * status and which files appear in the game directory. Each test starts its own game in a fresh
 * temporary directory, so no state carries over between tests. Covered are the Mod Menu editors
 * and their config files, the world editor with its tools and snapshots, local and server preset
 * management with trash and undo, and preset transfer under a download rate limit.
 */
package evrelia.mods.configurablezombieai.client

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.readText
import kotlin.io.path.writeText
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.game.Launcher

/** The client screens and their server round trips, driven through the stand-in game's console as a user acts on the window. */
class ClientConsoleTest {
    /**
     * prepare runs on the still-empty directory before the game starts, so it can seed config
     * files that the mod reads at start-up. The options follow the game directory on the command
     * line.
     */
    private class Client(vararg options: String, prepare: (Path) -> Unit = {}) {
        val dir: Path = Files.createTempDirectory("czai-client")
        private val console = dir.also(prepare).let { Launcher.start(arrayOf("--game-dir", it.toString(), *options)) }

        /** Runs the lines in order and returns what the last one printed. */
        fun run(vararg lines: String): String = lines.map { console.apply(it) }.last()
    }

    /**
     * Only containment is checked, so each expected text may appear anywhere in the output and in
     * any order.
     */
    private fun assertShows(text: String, vararg expected: String) =
        expected.forEach { assertTrue(text.contains(it)) { "expected <$it> in:\n$text" } }

    @Test
    fun modMenuEditorsSaveTheirFilesAndRefuseAnInvalidFormat() {
        val client = Client()
        assertShows(client.run("modmenu"), "Screen: Configurable Zombie AI Configuration", "action \"Default Zombie AI Preset\" [Open editor]")
        // Clicking "Mod enabled" toggles the setting off, and the saved file then shows enabled =
        // false.
        client.run("click Default Zombie AI Preset", "click Mod enabled", "type View distance (blocks)=48")
        assertShows(client.run("click Save Changes"), "{green} Saved the default Zombie AI preset", "Screen: Configurable Zombie AI Configuration")
        assertShows(client.dir.resolve("config/configurablezombieai-zombie-ai.toml").readText(), "enabled = false", "view_distance = 48.0")
        client.run("click Mod Settings", "type Log entry format=no placeholders")
        // A format without placeholders is refused and the screen stays open, so nothing is
        // written.
        assertShows(client.run("click Save Changes"), "{red} Fix invalid configuration values before saving.", "Screen: CZAI Mod Settings")
        client.run("type Log entry format=%time% %player% %changes%", "click Preset Storage and Transfers", "type Maximum saved presets=7")
        assertShows(client.run("click Save Changes"), "{green} Saved CZAI mod settings.")
        // Both values reach the mod settings file through one save that spans two categories.
        assertShows(client.dir.resolve("config/configurablezombieai.toml").readText(), "entry_format = \"%time% %player% %changes%\"", "max_presets = 7")
    }

    @Test
    fun worldEditorSavesRestoresExportsAndOpensTools() {
        val client = Client()
        assertShows(client.run("/czai config_gui"), "[Client] Screen: Configurable Zombie AI — Current World")
        // Non-numeric input is marked in the field rather than cleared.
        assertShows(client.run("type View distance (blocks)=abc"), "(invalid)")
        client.run("type View distance (blocks)=50")
        assertShows(client.run("click Save Changes"), "Saved this world's Zombie AI settings.", "Screen: Preset Override Result")
        // status prints the saved 50 as a whole number of blocks.
        assertShows(client.run("/czai status"), "View distance: 50 blocks")
        client.run("click OK", "click World Tools", "click Restore opening values")
        // Restore opening values puts back 35.0, the value shown when the editor opened.
        assertShows(client.run("click General"), "field \"View distance (blocks)\" = \"35.0\"")
        client.run("click World Tools", "click Export configuration")
        // single() fails unless exactly one export file was written.
        val export = client.dir.resolve("config/configurablezombieai/exports").listDirectoryEntries().single()
        // The export writes six decimal places, unlike the one-decimal value shown in the editor.
        assertShows(export.readText(), "view_distance = 35.000000")
        assertShows(client.run("click Preset manager"), "Screen: Configurable Zombie AI Presets")
        client.run("click Back")
        assertShows(client.run("click World snapshots"), "Screen: CZAI World Settings Snapshots", "world settings GUI")
    }

    @Test
    fun snapshotIsViewedAndRestoredAfterConfirmation() {
        val client = Client()
        client.run("/czai config_gui", "type View distance (blocks)=50", "click Save Changes", "click OK", "click World Tools", "click World snapshots")
        // Row #0 holds 35, the value displaced when 50 was saved.
        client.run("click #0")
        assertShows(client.run("click View"), "Screen: CZAI Snapshot Details", "View distance: 35.00")
        assertShows(client.run("click Restore"), "Screen: Restore this Zombie AI settings snapshot?")
        // Declining returns to the details screen without restoring anything.
        assertShows(client.run("click No"), "Screen: CZAI Snapshot Details")
        client.run("click Restore")
        assertShows(client.run("click Yes"), "Restored the selected CZAI snapshot.", "Screen: Preset Override Result")
        // The restore reaches the server, which reports 35 again.
        assertShows(client.run("/czai status"), "View distance: 35 blocks")
    }

    @Test
    fun clientPresetsAreManagedAndAppliedWithUndo() {
        val client = Client()
        client.run("/czai config_gui", "click World Tools", "click Preset manager", "click New Preset Editor", "type Preset name=Alpha")
        client.run("click Edit Zombie AI Values", "type View distance (blocks)=60", "click Save Changes")
        // "> " marks the selected row.
        assertShows(client.run("click Save to Client"), "Saved local preset 'Alpha'.", "row \"> Alpha")
        client.run("click New Preset Editor", "type Preset name=Beta", "click Save to Client", "click Alpha", "click Rename", "type Preset name=")
        // An empty name is refused under the 1–64 visible-character rule, and the rename screen
        // stays open.
        assertShows(client.run("click Save"), "Enter 1–64 visible characters.", "Screen: Rename Preset")
        client.run("type Preset name=Gamma")
        assertShows(client.run("click Save"), "row \"> Gamma")
        client.run("click Edit", "click Mod enabled")
        assertShows(client.run("click Save Changes"), "Updated local preset 'Gamma'.")
        // After the move, Beta must be listed before Gamma; the check compares where the two names
        // first appear.
        val moved = client.run("click ↓")
        assertTrue(moved.indexOf("Beta") < moved.indexOf("> Gamma")) { moved }
        client.run("click #13")
        // These two index clicks must leave the trash list on screen with Gamma in it.
        val trash = client.run("click #4")
        assertShows(trash, "row \"Gamma")
        client.run("click Gamma")
        // Restoring the only trashed preset leaves the trash empty.
        assertShows(client.run("click Restore"), "Trash is empty.")
        client.run("click Presets", "click Gamma")
        // Gamma was saved with Mod enabled toggled off, so applying it disables the world, and the
        // result screen offers Undo.
        assertShows(client.run("click Override"), "Applied client preset 'Gamma'.", "button \"Undo\"")
        assertShows(client.run("/czai status"), "State: disabled")
        client.run("click Undo")
        // Undo puts back the settings that the override displaced.
        assertShows(client.run("/czai status"), "State: enabled")
        client.run("click OK", "click Beta", "click #13", "click #4", "click Beta", "click Delete Forever")
        // The same index clicks send Beta to trash. Deleting it forever empties the trash and
        // leaves one preset file, Gamma's.
        assertShows(client.run("click Yes"), "Trash is empty.")
        val presets = client.dir.resolve("config/configurablezombieai/presets")
        assertEquals(1, presets.listDirectoryEntries("*.czai").size)
        client.run("click Presets", "click Gamma")
        // The file is deleted after Gamma is selected, so the override must report the preset as
        // gone.
        presets.listDirectoryEntries("*.czai").single().let(Files::delete)
        assertShows(client.run("click Override"), "That local preset no longer exists or is in Trash.")
    }

    @Test
    fun serverOnAnotherDeviceSharesPresetsBothWaysWithinTheLimits() {
        // The game runs in dedicated mode with a remote server address. prepare caps preset
        // downloads per player per minute before the mod starts.
        val client = Client("--mode", "dedicated", "--server-address", "192.0.2.7") { dir ->
            dir.resolve("config").also(Files::createDirectories).resolve("configurablezombieai.toml")
                .writeText("[presets]\ndownloads_per_player_per_minute = 2\n")
        }
        // Player is made an operator before any server preset action.
        client.run("op Player", "/czai config_gui", "click World Tools", "click Preset manager", "click New Preset Editor", "type Preset name=Remote")
        assertShows(client.run("click Save to Server"), "Saved preset 'Remote' on the server.")
        client.run("click Client Presets", "click New Preset Editor", "type Preset name=Local", "click Save to Client", "click Local")
        // → Server uploads the selected local preset, a second way into the server list.
        assertShows(client.run("click → Server"), "Saved preset 'Local' on the server.")
        assertShows(client.run("click Server Presets"), "row \"Remote", "row \"Local")
        client.run("click Remote", "click Edit", "type View distance (blocks)=70")
        assertShows(client.run("click Save Changes"), "Updated the selected server preset.")
        assertShows(client.run("click Override"), "Applied server preset 'Remote'")
        assertShows(client.run("/czai status"), "View distance: 70 blocks")
        assertShows(client.run("click OK", "click → Client"), "Copied server preset 'Remote' to your local preset storage.")
        // Repeating the copy within the same minute is refused by the rate limit.
        assertShows(client.run("click → Client"), "{red} Preset download rate limit reached")
        // The client keeps its presets in a sibling directory named after the game directory with
        // a -client suffix, apart from the server's.
        val clientPresets = client.dir.resolveSibling("${client.dir.fileName}-client").resolve("config/configurablezombieai/presets")
        // The client holds Local and the copy of Remote; the server holds Remote and Local.
        assertEquals(2, clientPresets.listDirectoryEntries("*.czai").size)
        assertEquals(2, client.dir.resolve("config/configurablezombieai/presets").listDirectoryEntries("*.czai").size)
    }

    @Test
    fun presetSelectorAppliesTheSelectedPreset() {
        val client = Client()
        client.run("/czai config_gui", "click World Tools", "click Preset manager", "click New Preset Editor", "type Preset name=Quiet")
        // The two escapes close the preset screens before the selector is opened by command.
        client.run("click Edit Zombie AI Values", "click Mod enabled", "click Save Changes", "click Save to Client", "escape", "escape")
        client.run("/czai preset_gui")
        assertShows(client.run("click Quiet"), "row \"> Quiet")
        assertShows(client.run("click Override"), "Screen: Preset Override Result")
        // Quiet was saved with the mod disabled, so applying it switches the world's state to
        // disabled.
        assertShows(client.run("/czai status"), "State: disabled")
    }
}
