/*
 * Loads world settings snapshots in two steps: open stores the parent screen and sends a request,
 * and receiveList later builds WorldSnapshotScreen from the reply.
 */
package evrelia.mods.configurablezombieai.client

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screen.Screen
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.api.distmarker.OnlyIn

import evrelia.mods.configurablezombieai.config.WorldSettingsSnapshot
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.network.ClientNetwork

/**
 * Requests the world snapshot list from the server and shows it, remembering the screen to return to.
 */
@OnlyIn(Dist.CLIENT)
internal object ClientSnapshotHandler {
    private var editorParent: Screen? = null

    fun open(parent: Screen?) {
        editorParent = parent
        ClientNetwork.requestWorldSnapshots()
    }

    fun receiveList(currentSettings: ZombieAiSettings, snapshots: List<WorldSettingsSnapshot>) {
        val minecraft = Minecraft.func_71410_x()
        // If a WorldSnapshotScreen is already open when a list arrives, its parent takes
        // precedence over the one saved by open, so a refreshed list still returns to the original
        // editor. The chosen parent is saved again for the next reply.
        val screenParent = (minecraft.field_71462_r as? WorldSnapshotScreen)?.editorParent
        val destinationParent = screenParent ?: editorParent
        editorParent = destinationParent
        minecraft.func_147108_a(
            WorldSnapshotScreen(
                editorParent = destinationParent,
                currentSettings = currentSettings,
                snapshots = snapshots,
            )
        )
    }
}
