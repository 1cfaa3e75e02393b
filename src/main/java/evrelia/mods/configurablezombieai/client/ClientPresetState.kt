/*
 * Keeps the client's copy of the server preset list and turns server replies into local saves,
 * chat messages, popups and editor screens. The list is guarded by the object's monitor, and
 * readers get a copy. When the list changes, after any download attempt, or when a result asks for
 * it, an open PresetManagerScreen is told to reload.
 */
package evrelia.mods.configurablezombieai.client

import net.minecraft.ChatFormatting
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import evrelia.mods.configurablezombieai.ConfigurableZombieAI
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.network.ActionResultPayload
import evrelia.mods.configurablezombieai.network.ClientNetwork
import evrelia.mods.configurablezombieai.network.PresetAction
import evrelia.mods.configurablezombieai.network.PresetOperationResultPayload
import evrelia.mods.configurablezombieai.preset.ZombieAiPresetStore
import evrelia.mods.configurablezombieai.preset.ZombieAiPresetSummary
import java.util.UUID

object ClientPresetState {
    private var serverPresets: List<ZombieAiPresetSummary> = emptyList()

    @Synchronized
    fun serverPresets(): List<ZombieAiPresetSummary> = serverPresets.toList()

    @Synchronized
    fun receiveServerList(replacement: List<ZombieAiPresetSummary>) {
        // Entries marked snapshotBeforeOverride are dropped before the comparison, so a list that
        // differs only in those entries triggers no refresh.
        val filtered = replacement.filterNot { it.snapshotBeforeOverride }
        val changed = serverPresets != filtered
        serverPresets = filtered
        if (changed) refreshManager()
    }

    @Synchronized
    fun clearServerList() {
        serverPresets = emptyList()
    }

    fun receiveDownload(name: String, settings: ZombieAiSettings) {
        // A null result from create is reported as the storage limit; an exception is logged and
        // reported as a failed save.
        val preset = try {
            ZombieAiPresetStore.create(name, settings, localActorName())
        } catch (e: Exception) {
            ConfigurableZombieAI.LOGGER.warn("Could not save the downloaded CZAI preset '{}'", name, e)
            showMessage(Component.literal("The server authorized the download, but the preset could not be saved locally."), false)
            refreshManager()
            return
        }
        // A null preset means storage is full; on success no chat message is shown here, only the
        // refresh.
        if (preset == null) {
            showMessage(Component.literal("The server authorized the download, but local preset storage is at its limit."), false)
        }
        refreshManager()
    }

    fun receiveResult(result: PresetOperationResultPayload) {
        showMessage(Component.literal(result.message), result.success)
        if (result.refreshList) refreshManager()
        if (result.showPopup) {
            // The popup's parent is whatever screen is open now, and the popup returns to it on
            // close; the payload is rebuilt from the result's success, undo and message fields.
            val minecraft = Minecraft.getInstance()
            minecraft.czaiSetScreenAndShow(ActionResultScreen(minecraft.czaiCurrentScreen(), ActionResultPayload(result.success, result.canUndo, result.message)))
        }
    }

    fun openServerEditor(id: UUID, name: String, settings: ZombieAiSettings) {
        val minecraft = Minecraft.getInstance()
        val parent = minecraft.czaiCurrentScreen()
        // Saving the editor sends an UPDATE_SERVER action with this preset's id and name and the
        // edited settings; nothing is written locally.
        minecraft.czaiSetScreen(
            WorldSettingsScreen.existingPreset(parent, settings) { updated ->
                ClientNetwork.presetAction(PresetAction.UPDATE_SERVER, id, name, updated)
            }
        )
    }

    fun showMessage(message: Component, success: Boolean) {
        val component = message.copy().withStyle(if (success) ChatFormatting.GREEN else ChatFormatting.RED)
        Minecraft.getInstance().gui.chat.addClientSystemMessage(component)
    }

    /**
     * Falls back to a fixed name when no player exists, such as on the title screen.
     */
    fun localActorName(): String = Minecraft.getInstance().player?.name?.string ?: "Local player"

    private fun refreshManager() {
        (Minecraft.getInstance().czaiCurrentScreen() as? PresetManagerScreen)?.refreshFromStorage()
    }
}
