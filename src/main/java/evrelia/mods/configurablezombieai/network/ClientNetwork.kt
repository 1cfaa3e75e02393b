/*
 * Connects this mod's client to the server over Fabric's play networking, in both directions.
 * initializeFabric registers one global receiver per incoming payload type, so it must run before
 * any of those payloads arrive. Four payload types open a new screen, each built from the screen
 * currently shown. The other four update ClientPresetState without touching the screen. The
 * internal receive methods route a payload the same way but take the client from
 * Minecraft.getInstance() instead of a receiver context, and the public methods below them build
 * request payloads and hand each one to send.
 */
package evrelia.mods.configurablezombieai.network

import java.util.UUID

import kotlin.jvm.JvmStatic

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.client.Minecraft
import net.minecraft.network.protocol.common.custom.CustomPacketPayload

import evrelia.mods.configurablezombieai.client.ActionResultScreen
import evrelia.mods.configurablezombieai.client.ClientPresetState
import evrelia.mods.configurablezombieai.client.PresetSelectorScreen
import evrelia.mods.configurablezombieai.client.WorldSettingsScreen
import evrelia.mods.configurablezombieai.client.WorldSnapshotScreen
import evrelia.mods.configurablezombieai.client.czaiCurrentScreen
import evrelia.mods.configurablezombieai.client.czaiSetScreenAndShow
import evrelia.mods.configurablezombieai.config.ZombieAiSettings

object ClientNetwork {
    @JvmStatic
    fun initializeFabric() {
        // The screen is built first, with context.client().czaiCurrentScreen() read before
        // czaiSetScreenAndShow runs, so the new screen is handed whatever was open at that moment.
        ClientPlayNetworking.registerGlobalReceiver(OpenSettingsPayload.TYPE) { payload, context ->
            context.client().czaiSetScreenAndShow(
                WorldSettingsScreen.world(
                    context.client().czaiCurrentScreen(),
                    payload.settings
                )
            )
        }
        ClientPlayNetworking.registerGlobalReceiver(OpenPresetSelectorPayload.TYPE) { payload, context ->
            context.client().czaiSetScreenAndShow(
                PresetSelectorScreen(
                    context.client().czaiCurrentScreen(),
                    payload.presets
                )
            )
        }
        ClientPlayNetworking.registerGlobalReceiver(ActionResultPayload.TYPE) { payload, context ->
            context.client().czaiSetScreenAndShow(
                ActionResultScreen(
                    context.client().czaiCurrentScreen(),
                    payload
                )
            )
        }
        // The preset-manager payloads ignore the context and never open a screen here;
        // ClientPresetState is the only thing that receives them.
        ClientPlayNetworking.registerGlobalReceiver(PresetManagerListPayload.TYPE) { payload, _ ->
            ClientPresetState.receiveServerList(payload.presets)
        }
        ClientPlayNetworking.registerGlobalReceiver(PresetDownloadPayload.TYPE) { payload, _ ->
            ClientPresetState.receiveDownload(payload.name, payload.settings)
        }
        ClientPlayNetworking.registerGlobalReceiver(OpenPresetEditorPayload.TYPE) { payload, _ ->
            ClientPresetState.openServerEditor(payload.id, payload.name, payload.settings)
        }
        ClientPlayNetworking.registerGlobalReceiver(PresetOperationResultPayload.TYPE) { payload, _ ->
            ClientPresetState.receiveResult(payload)
        }
        // The snapshot screen gets both the world's current settings and the list of snapshots
        // from a single payload.
        ClientPlayNetworking.registerGlobalReceiver(WorldSnapshotListPayload.TYPE) { payload, context ->
            context.client().czaiSetScreenAndShow(
                WorldSnapshotScreen(
                    context.client().czaiCurrentScreen(),
                    payload.currentSettings,
                    payload.snapshots
                )
            )
        }
    }

    @JvmStatic
    internal fun receiveOpenSettings(payload: OpenSettingsPayload) {
        // Without a receiver context, the client comes from the global Minecraft instance; the
        // resulting screen change matches the registered receiver above.
        val minecraft = Minecraft.getInstance()
        minecraft.czaiSetScreenAndShow(WorldSettingsScreen.world(minecraft.czaiCurrentScreen(), payload.settings))
    }

    @JvmStatic
    internal fun receiveOpenPresetSelector(payload: OpenPresetSelectorPayload) {
        val minecraft = Minecraft.getInstance()
        minecraft.czaiSetScreenAndShow(PresetSelectorScreen(minecraft.czaiCurrentScreen(), payload.presets))
    }

    @JvmStatic
    internal fun receiveActionResult(payload: ActionResultPayload) {
        val minecraft = Minecraft.getInstance()
        minecraft.czaiSetScreenAndShow(ActionResultScreen(minecraft.czaiCurrentScreen(), payload))
    }

    @JvmStatic
    internal fun receivePresetManagerList(payload: PresetManagerListPayload) {
        ClientPresetState.receiveServerList(payload.presets)
    }

    @JvmStatic
    internal fun receivePresetDownload(payload: PresetDownloadPayload) {
        ClientPresetState.receiveDownload(payload.name, payload.settings)
    }

    @JvmStatic
    internal fun receiveOpenPresetEditor(payload: OpenPresetEditorPayload) {
        ClientPresetState.openServerEditor(payload.id, payload.name, payload.settings)
    }

    @JvmStatic
    internal fun receivePresetOperationResult(payload: PresetOperationResultPayload) {
        ClientPresetState.receiveResult(payload)
    }

    @JvmStatic
    internal fun receiveWorldSnapshotList(payload: WorldSnapshotListPayload) {
        val minecraft = Minecraft.getInstance()
        minecraft.czaiSetScreenAndShow(
            WorldSnapshotScreen(minecraft.czaiCurrentScreen(), payload.currentSettings, payload.snapshots)
        )
    }

    @JvmStatic
    fun saveSettings(settings: ZombieAiSettings) = send(SaveSettingsPayload(settings))

    @JvmStatic
    fun requestPresetSelector() = send(RequestPresetSelectorPayload)

    @JvmStatic
    fun applyPreset(id: UUID) = send(ApplyPresetPayload(id))

    @JvmStatic
    fun restoreSnapshot() = send(RestoreSnapshotPayload)

    @JvmStatic
    fun requestWorldSnapshots() =
        send(WorldSnapshotRequestPayload(WorldSnapshotAction.LIST, WorldSnapshotRequestPayload.EMPTY_ID))

    @JvmStatic
    fun restoreWorldSnapshot(id: UUID) =
        send(WorldSnapshotRequestPayload(WorldSnapshotAction.RESTORE, id))

    @JvmStatic
    fun presetAction(
        action: PresetAction,
        id: UUID = WorldSnapshotRequestPayload.EMPTY_ID,
        name: String = "",
        settings: ZombieAiSettings = ZombieAiSettings.DEFAULT
    ) = send(PresetActionPayload(action, id, name, settings))

    private fun send(payload: CustomPacketPayload) {
        // Every outgoing request goes through this one call, and none is queued or retried if
        // sending fails.
        ClientPlayNetworking.send(payload)
    }
}
