/*
 * Turns preset results on the client into cached state, local saves, messages and screen changes.
 * It keeps a filtered copy of the server's preset list, stores downloaded presets through
 * ZombieAiPresetStore, and opens the server-preset editor, the preset selector and the result
 * popup. Entries flagged snapshotBeforeOverride are dropped both from the cached list and from the
 * selector. Most paths end in refreshOpenScreen, which only acts when field_71462_r is a
 * PresetManagerScreen.
 */
package evrelia.mods.configurablezombieai.client

import java.util.UUID

import net.minecraft.client.Minecraft
import net.minecraft.util.text.StringTextComponent
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.api.distmarker.OnlyIn

import evrelia.mods.configurablezombieai.ConfigurableZombieAI
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.network.PresetAction
import evrelia.mods.configurablezombieai.network.ClientNetwork
import evrelia.mods.configurablezombieai.network.PresetListEntry
import evrelia.mods.configurablezombieai.preset.ZombieAiPresetStore
import evrelia.mods.configurablezombieai.preset.ZombieAiPresetSummary

@OnlyIn(Dist.CLIENT)
internal object ClientPresetHandler {
    /**
     * The getter, receiveServerList and clearServerList share the object's monitor. The getter
     * returns a new list, so callers can iterate it while a later replacement happens.
     */
    var serverPresets: List<ZombieAiPresetSummary> = emptyList()
        @Synchronized get() = field.toList()
        private set

    @Synchronized
    fun receiveServerList(presets: List<ZombieAiPresetSummary>) {
        val replacement = presets.filterNot { it.snapshotBeforeOverride }
        // The filtered list is compared by list equality, so resending an identical list does not
        // refresh the open screen.
        val changed = serverPresets != replacement
        serverPresets = replacement

        if (changed) {
            refreshOpenScreen()
        }
    }

    @Synchronized
    fun clearServerList() {
        serverPresets = emptyList()
    }

    fun receiveDownloadedPreset(name: String, settings: ZombieAiSettings) {
        // A null result from create produces the storage-limit message; an exception is logged
        // and reported as a failed save.
        val created = try {
            ZombieAiPresetStore.create(
                name = name,
                settings = settings,
                actor = localActorName(),
            )
        } catch (e: Exception) {
            ConfigurableZombieAI.LOGGER.warn("Could not save the downloaded CZAI preset '{}'", name, e)
            ClientConfigHandler.showError(
                StringTextComponent("The server authorized the download, but the preset could not be saved locally.")
            )
            refreshOpenScreen()
            return
        }
        if (created == null) {
            ClientConfigHandler.showError(
                StringTextComponent(
                    "The server authorized the download, " +
                        "but local preset storage is at its limit."
                )
            )
        }
        // The open manager screen is refreshed whether or not create stored the preset.
        refreshOpenScreen()
    }

    /**
     * The message always appears, green on success and red otherwise. The flags act independently:
     * refreshList reloads an open manager screen, and showPopup also opens PresetResultScreen with
     * field_71462_r as parent and passes allowUndo through.
     */
    fun receiveResult(
        success: Boolean,
        refreshList: Boolean,
        showPopup: Boolean,
        allowUndo: Boolean,
        message: String,
    ) {
        if (success) ClientConfigHandler.showSuccess(StringTextComponent(message))
        else ClientConfigHandler.showError(StringTextComponent(message))
        if (refreshList) refreshOpenScreen()
        if (showPopup) {
            val minecraft = Minecraft.func_71410_x()
            minecraft.func_147108_a(
                PresetResultScreen.create(
                    minecraft.field_71462_r,
                    success,
                    allowUndo,
                    message,
                )
            )
        }
    }

    /**
     * The save callback sends UPDATE_SERVER with the id and name captured here, and only the
     * edited settings come from the editor.
     */
    fun openServerPresetEditor(id: UUID, name: String, settings: ZombieAiSettings) {
        val minecraft = Minecraft.func_71410_x()
        val parent = minecraft.field_71462_r
        minecraft.func_147108_a(
            ClothConfigScreenFactory.createExistingPresetEditor(
                parent = parent,
                initialSettings = settings,
            ) { updated ->
                ClientNetwork.presetAction(
                    PresetAction.UPDATE_SERVER,
                    id,
                    name,
                    updated,
                )
            }
        )
    }

    /**
     * Applies the same filter as receiveServerList, so the snapshotBeforeOverride value copied
     * into each PresetListEntry is always false.
     */
    fun openPresetSelector(presets: List<ZombieAiPresetSummary>) {
        val minecraft = Minecraft.func_71410_x()
        val screen = minecraft.field_71462_r
        minecraft.func_147108_a(
            PresetSelectorScreen(
                parent = screen,
                presets = presets.filterNot { it.snapshotBeforeOverride }
                    .map { PresetListEntry(it.id, it.name, it.snapshotBeforeOverride, it.checksumVerified) },
            )
        )
    }

    /**
     * Uses the fixed label "Local player" when any link in the field_71439_g chain is null.
     */
    internal fun localActorName(): String = Minecraft.func_71410_x().field_71439_g
        ?.func_146103_bH()
        ?.name
        ?: "Local player"

    private fun refreshOpenScreen() {
        (Minecraft.func_71410_x().field_71462_r as? PresetManagerScreen)?.refreshFromStorage()
    }
}
