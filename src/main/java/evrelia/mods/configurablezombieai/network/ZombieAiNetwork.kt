/*
 * Server-side networking for the zombie AI settings screens. It registers every custom payload
 * type in both directions, routes incoming payloads to handlers, and offers helpers that push
 * screens, lists and results to one client. Each handler in this object checks the gamemaster
 * permission first. It then reads or changes the world's saved data or the preset store, notifies
 * the runtime and logs only after a real change, and answers with an ActionResultPayload. Every
 * outbound send is skipped when the client has not declared the matching channel. initializeFabric
 * has to run before anything is sent or received, because registries and receivers are set up only
 * there.
 */
package evrelia.mods.configurablezombieai.network

import java.util.UUID
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.server.permissions.Permissions
import evrelia.mods.configurablezombieai.config.CzaiModConfig
import evrelia.mods.configurablezombieai.config.SettingsChangeLogger
import evrelia.mods.configurablezombieai.config.ZombieAiSavedData
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.preset.PresetApplication
import evrelia.mods.configurablezombieai.preset.PresetServerActions
import evrelia.mods.configurablezombieai.preset.ZombieAiPresetStore
import evrelia.mods.configurablezombieai.preset.ZombieAiPresetSummary
import evrelia.mods.configurablezombieai.runtime.ZombieAiRuntime

object ZombieAiNetwork {

    @JvmStatic
    fun initializeFabric() {
        // Clientbound types are the ones the server sends, and serverbound types are the ones it
        // accepts. Each type is bound to its codec here, before any receiver or send uses that
        // type.
        PayloadTypeRegistry.clientboundPlay().register(
            OpenSettingsPayload.TYPE, OpenSettingsPayload.CODEC
        )
        PayloadTypeRegistry.serverboundPlay().register(
            SaveSettingsPayload.TYPE, SaveSettingsPayload.CODEC
        )
        PayloadTypeRegistry.clientboundPlay().register(
            OpenPresetSelectorPayload.TYPE, OpenPresetSelectorPayload.CODEC
        )
        PayloadTypeRegistry.serverboundPlay().register(
            RequestPresetSelectorPayload.TYPE, RequestPresetSelectorPayload.CODEC
        )
        PayloadTypeRegistry.serverboundPlay().register(
            ApplyPresetPayload.TYPE, ApplyPresetPayload.CODEC
        )
        PayloadTypeRegistry.serverboundPlay().register(
            RestoreSnapshotPayload.TYPE, RestoreSnapshotPayload.CODEC
        )
        PayloadTypeRegistry.serverboundPlay().register(
            WorldSnapshotRequestPayload.TYPE, WorldSnapshotRequestPayload.CODEC
        )
        PayloadTypeRegistry.clientboundPlay().register(
            WorldSnapshotListPayload.TYPE, WorldSnapshotListPayload.CODEC
        )
        PayloadTypeRegistry.clientboundPlay().register(
            ActionResultPayload.TYPE, ActionResultPayload.CODEC
        )
        PayloadTypeRegistry.serverboundPlay().register(
            PresetActionPayload.TYPE, PresetActionPayload.CODEC
        )
        PayloadTypeRegistry.clientboundPlay().register(
            PresetManagerListPayload.TYPE, PresetManagerListPayload.CODEC
        )
        PayloadTypeRegistry.clientboundPlay().register(
            PresetDownloadPayload.TYPE, PresetDownloadPayload.CODEC
        )
        PayloadTypeRegistry.clientboundPlay().register(
            OpenPresetEditorPayload.TYPE, OpenPresetEditorPayload.CODEC
        )
        PayloadTypeRegistry.clientboundPlay().register(
            PresetOperationResultPayload.TYPE, PresetOperationResultPayload.CODEC
        )

        // The first five handlers each check isOperator themselves on the server, so a client's
        // claim to be allowed is never taken at its word; context.player() is the sender.
        ServerPlayNetworking.registerGlobalReceiver(SaveSettingsPayload.TYPE) { payload, context ->
            saveSettings(context.player(), payload)
        }
        ServerPlayNetworking.registerGlobalReceiver(RequestPresetSelectorPayload.TYPE) { _, context ->
            openPresetSelector(context.player())
        }
        ServerPlayNetworking.registerGlobalReceiver(ApplyPresetPayload.TYPE) { payload, context ->
            applyPreset(context.player(), payload.id)
        }
        ServerPlayNetworking.registerGlobalReceiver(RestoreSnapshotPayload.TYPE) { _, context ->
            restoreSnapshot(context.player())
        }
        ServerPlayNetworking.registerGlobalReceiver(WorldSnapshotRequestPayload.TYPE) { payload, context ->
            worldSnapshot(context.player(), payload)
        }
        ServerPlayNetworking.registerGlobalReceiver(PresetActionPayload.TYPE) { payload, context ->
            PresetServerActions.handle(context.player(), payload)
        }
    }

    @JvmStatic
    fun openSettings(player: ServerPlayer): Boolean {
        // Returns false when the client lacks the screen channel or the world has no saved data.
        // It returns true only after the current settings snapshot has been sent.
        if (!canSend(player, OpenSettingsPayload.TYPE)) return false
        val settings = ZombieAiSavedData.get(serverLevel(player))?.snapshot() ?: return false
        send(player, OpenSettingsPayload(settings))
        return true
    }

    @JvmStatic
    fun openPresetSelector(player: ServerPlayer): Boolean {
        // Non-operators and clients without the channel both get false and no feedback.
        if (!isOperator(player)) return false
        if (!canSend(player, OpenPresetSelectorPayload.TYPE)) {
            return false
        }

        send(
            player,
            OpenPresetSelectorPayload(
                ZombieAiPresetStore.listPresets(false)
                    .map { preset ->
                        PresetListEntry(
                            preset.id,
                            preset.name,
                            preset.snapshotBeforeOverride,
                            preset.checksumVerified
                        )
                    }
            ),
        )
        return true
    }

    private fun saveSettings(player: ServerPlayer, payload: SaveSettingsPayload) {
        if (!isOperator(player)) return
        val settings = payload.settings
        // Settings that change under normalized() are rejected silently, with no result sent. Only
        // payloads already in normalized form are applied.
        if (settings != settings.normalized()) return
        // If the world has no saved data, the handler returns without telling the client.
        val data = ZombieAiSavedData.get(serverLevel(player)) ?: return
        // The previous settings are captured before applyChange, so the log below can compare the
        // old values with the new ones.
        val before = data.snapshot()

        // Nothing changed: leave the world's settings untouched.
        if (before == settings) {
            sendResult(player, true, false, "These Zombie AI settings are already applied.")
            return
        }

        // Order matters: the saved data is changed first, then the runtime is told, and only then
        // is the change logged.
        data.applyChange(settings, player.name.string, "world settings GUI")
        ZombieAiRuntime.onSettingsChanged(server(player))
        SettingsChangeLogger.logWorldChange(
            player.name.string,
            "world settings GUI",
            before,
            settings
        )
        player.sendSystemMessage(
            Component.literal("Saved this world's Zombie AI settings.")
                .withStyle(ChatFormatting.GREEN)
        )
        // The player gets both a green chat line and a result payload. canUndo is false for a
        // plain save.
        sendResult(player, true, false, "Saved this world's Zombie AI settings.")
    }

    private fun applyPreset(player: ServerPlayer, id: UUID) {
        if (!isOperator(player)) return
        // Null means the preset was removed after the selector was opened, so the client is told
        // it no longer exists.
        val preset = ZombieAiPresetStore.findPreset(id, false)
        if (preset == null) {
            sendResult(player, false, false, "That active preset no longer exists.")
            return
        }

        // The when covers all four results. Only APPLIED reports canUndo true, since its message
        // says the previous settings were kept as a snapshot.
        when (
            PresetApplication.apply(
                serverLevel(player), server(player),
                player.name.string, "preset selector", preset.settings,
            )
        ) {
            PresetApplication.Result.APPLIED -> {
                val message =
                    "Applied '${preset.name}'. Previous settings were saved as 'snapshot before last override'."
                player.sendSystemMessage(
                    Component.literal(message).withStyle(ChatFormatting.GREEN)
                )
                sendResult(player, true, true, message)
            }

            PresetApplication.Result.ALREADY_APPLIED ->
                sendResult(player, true, false, "Preset '${preset.name}' is already applied.")

            PresetApplication.Result.SNAPSHOT_FAILED ->
                sendResult(
                    player,
                    false,
                    false,
                    "Could not save the mandatory pre-override snapshot; nothing changed."
                )

            PresetApplication.Result.FAILED ->
                sendResult(player, false, false, "Could not apply that preset safely.")
        }
    }

    private fun restoreSnapshot(player: ServerPlayer) {
        if (!isOperator(player)) return
        // Any result other than APPLIED or ALREADY_APPLIED, including SNAPSHOT_FAILED and FAILED,
        // is reported as no snapshot being available.
        when (
            PresetApplication.restoreProtected(
                serverLevel(player), server(player),
                player.name.string, "snapshot restore",
            )
        ) {
            PresetApplication.Result.APPLIED ->
                sendResult(player, true, false, "Restored the protected pre-override snapshot.")

            PresetApplication.Result.ALREADY_APPLIED ->
                sendResult(player, true, false, "The protected snapshot is already applied.")

            else ->
                sendResult(player, false, false, "No pre-preset override snapshot is available.")
        }
    }

    private fun worldSnapshot(player: ServerPlayer, payload: WorldSnapshotRequestPayload) {
        // Unlike the other handlers, this one tells a non-operator why the request was refused
        // instead of ignoring it.
        if (!isOperator(player)) {
            sendResult(player, false, false,
                "You no longer have permission to view or restore CZAI snapshots.")
            return
        }
        // A world without saved data gets no reply at all.
        val data = ZombieAiSavedData.get(serverLevel(player)) ?: return
        when (payload.action) {
            WorldSnapshotAction.LIST -> sendWorldSnapshotList(player, data)

            WorldSnapshotAction.RESTORE -> {
                // The prior settings are read before restoreSnapshot, so the log compares the
                // displaced settings with the restored ones.
                val before = data.snapshot()
                // The snapshot id is part of the source text, so both the saved data and the
                // change log record which snapshot was used.
                val source = "world snapshot restore ${payload.id}"
                when (data.restoreSnapshot(payload.id, player.name.string, source)) {
                    ZombieAiSavedData.RestoreResult.RESTORED -> {
                        val after = data.snapshot()
                        ZombieAiRuntime.onSettingsChanged(server(player))
                        SettingsChangeLogger.logWorldChange(
                            player.name.string, source, before, after
                        )
                        // The wording depends on the config at restore time. With
                        // maxWorldSnapshots() = 0 the message says history is disabled, and with 5
                        // it says the displaced settings were added to history.
                        val message = if (
                            CzaiModConfig
                                .maxWorldSnapshots() > 0
                        ) {
                            "Restored the selected CZAI snapshot. The displaced settings were added to history."
                        } else {
                            "Restored the selected CZAI snapshot. Snapshot history is currently disabled."
                        }
                        player.sendSystemMessage(
                            Component.literal(message).withStyle(ChatFormatting.GREEN)
                        )
                        sendResult(player, true, false, message)
                    }

                    // Already-active settings cause no runtime notification and no log entry; only
                    // RESTORED does.
                    ZombieAiSavedData.RestoreResult.ALREADY_APPLIED ->
                        sendResult(
                            player, true, false,
                            "That snapshot's settings are already active in this world."
                        )

                    ZombieAiSavedData.RestoreResult.NOT_FOUND ->
                        sendResult(
                            player, false, false,
                            "That CZAI snapshot no longer exists."
                        )
                }
            }
        }
    }

    /**
     * Sends the current settings together with the stored snapshot list, so the client can show
     * both. It is internal so other code in the module can refresh the list.
     */
    internal fun sendWorldSnapshotList(player: ServerPlayer, data: ZombieAiSavedData) {
        if (!canSend(player, WorldSnapshotListPayload.TYPE)) return
        send(
            player,
            WorldSnapshotListPayload(data.snapshot(), data.snapshots()),
        )
    }

    /**
     * Results are dropped silently when the client cannot receive ActionResultPayload.
     */
    private fun sendResult(
        player: ServerPlayer,
        success: Boolean,
        canUndo: Boolean,
        message: String,
    ) {
        if (!canSend(player, ActionResultPayload.TYPE)) return
        send(player, ActionResultPayload(success, canUndo, message))
    }

    @JvmStatic
    fun sendPresetManagerList(
        player: ServerPlayer,
        presets: List<ZombieAiPresetSummary>,
    ) {
        // For example, four summaries with one flagged snapshotBeforeOverride send three entries.
        if (!canSend(player, PresetManagerListPayload.TYPE)) return
        // Snapshot records are left out of the manager list.
        send(
            player,
            PresetManagerListPayload(presets.filterNot { it.snapshotBeforeOverride })
        )
    }

    @JvmStatic
    fun sendPresetDownload(player: ServerPlayer, name: String, settings: ZombieAiSettings) {
        if (!canSend(player, PresetDownloadPayload.TYPE)) return
        send(player, PresetDownloadPayload(name, settings))
    }

    @JvmStatic
    fun openPresetEditor(
        player: ServerPlayer,
        id: UUID,
        name: String,
        settings: ZombieAiSettings,
    ) {
        if (!canSend(player, OpenPresetEditorPayload.TYPE)) return
        send(player, OpenPresetEditorPayload(id, name, settings))
    }

    @JvmStatic
    fun sendPresetOperationResult(
        player: ServerPlayer,
        success: Boolean,
        refresh: Boolean,
        showPopup: Boolean,
        canUndo: Boolean,
        message: String,
    ) {
        if (!canSend(player, PresetOperationResultPayload.TYPE)) return
        send(
            player,
            PresetOperationResultPayload(
                success, refresh, showPopup, canUndo, message,
            ),
        )
    }

    /**
     * Public so callers outside this object can apply the same operator test. It is the gamemaster
     * command permission.
     */
    @JvmStatic
    fun isOperator(player: ServerPlayer): Boolean =
        player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)

    private fun serverLevel(player: ServerPlayer): ServerLevel = player.level()

    /**
     * The server is reached through the player's current level.
     */
    private fun server(player: ServerPlayer): MinecraftServer = player.level().server

    /**
     * True only when the client has declared it can receive this payload type.
     */
    private fun canSend(player: ServerPlayer, type: CustomPacketPayload.Type<*>) =
        ServerPlayNetworking.canSend(player, type)

    private fun send(player: ServerPlayer, payload: CustomPacketPayload) {
        ServerPlayNetworking.send(player, payload)
    }
}
