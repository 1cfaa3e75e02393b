/*
 * Processes preset manager requests on the server. handle checks operator rights, sends each
 * PresetAction to a private worker, and turns any thrown exception into a logged warning plus a
 * failure result. Before touching ZombieAiPresetStore, the world's ZombieAiSavedData or
 * PresetApplication, workers pass the same gates in order: requireRemote or isRemote to tell the
 * integrated-server host apart from remote players, then allowTransfer for config toggles and rate
 * limits. Every outcome goes back through result, and successful store changes are followed by
 * sendList so a remote client's list is rebuilt.
 */
package evrelia.mods.configurablezombieai.preset

import java.util.UUID

import net.minecraft.server.level.ServerPlayer

import evrelia.mods.configurablezombieai.ConfigurableZombieAI
import evrelia.mods.configurablezombieai.config.CzaiModConfig
import evrelia.mods.configurablezombieai.config.ZombieAiSavedData
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.network.PresetAction
import evrelia.mods.configurablezombieai.network.PresetActionPayload
import evrelia.mods.configurablezombieai.network.ZombieAiNetwork

/** Authoritative handling of optional server/client preset manager requests. */
internal object PresetServerActions {
    /**
     * Exposes handle as a static method on the object, so Java callers need no INSTANCE reference.
     */
    @JvmStatic
    fun handle(player: ServerPlayer, payload: PresetActionPayload) {
        // Operator status is checked again on every request, so a player who lost it while the
        // manager was open is refused; for apply and restore actions the refusal shows as a popup.
        if (!ZombieAiNetwork.isOperator(player)) {
            result(player, false, false,
                "You no longer have permission to manage CZAI presets.",
                isOverrideAction(payload.action))
            return
        }
        // Exceptions from any worker end in the catch below, so the player still receives a
        // failure result.
        try {
            when (payload.action) {
                // The host is refused by requireRemote, so only remote players receive the list.
                PresetAction.LIST -> { if (requireRemote(player)) sendList(player) }
                PresetAction.CREATE_SERVER -> createServer(
                    player, payload.name, payload.settings)
                PresetAction.SAVE_WORLD_SERVER -> saveWorldServer(
                    player, payload.name)
                PresetAction.SAVE_WORLD_LOCAL -> saveWorldLocal(
                    player, payload.name)
                // The second argument is true when find with false does not return the id, the
                // same value move calls trash, so the store knows which list holds the preset.
                PresetAction.RENAME -> mutate(player, "Renamed preset.") {
                    ZombieAiPresetStore.rename(
                        payload.id,
                        ZombieAiPresetStore.find(
                            payload.id, false) == null,
                        payload.name, actor(player))
                }
                // An offset of -1 steps one place up and 1 steps one place down; move picks its
                // message from the sign.
                PresetAction.MOVE_UP -> move(player, payload.id, -1)
                PresetAction.MOVE_DOWN -> move(player, payload.id, 1)
                PresetAction.TRASH -> mutate(
                    player, "Moved preset to Trash.") {
                    ZombieAiPresetStore
                        .moveToTrash(payload.id, actor(player))
                }
                PresetAction.RESTORE -> mutate(
                    player, "Restored preset from Trash.") {
                    ZombieAiPresetStore.restore(payload.id, actor(player))
                }
                PresetAction.DELETE -> mutate(
                    player, "Permanently deleted preset.") {
                    ZombieAiPresetStore
                        .deletePermanently(payload.id, actor(player))
                }
                PresetAction.EDIT_SERVER ->
                    editServer(player, payload.id)
                PresetAction.UPDATE_SERVER ->
                    updateServer(player, payload.id, payload.settings)
                PresetAction.APPLY_SERVER ->
                    applyStored(player, payload.id)
                PresetAction.RESTORE_SNAPSHOT -> restoreSnapshot(player)
                PresetAction.DOWNLOAD_TO_CLIENT ->
                    download(player, payload.id)
                PresetAction.APPLY_LOCAL -> applyUploaded(
                    player, payload.name, payload.settings)
            }
        } catch (exception: Exception) {
            // The exception is passed last, after the two placeholder values, so the logger
            // records its stack trace along with the action and player name.
            ConfigurableZombieAI.LOGGER.warn(
                "CZAI preset operation {} failed safely for {}",
                payload.action, actor(player), exception)
            result(player, false, false,
                "The preset operation failed safely; no arbitrary file data was accepted.",
                isOverrideAction(payload.action))
        }
    }

    private fun createServer(
        player: ServerPlayer, name: String, settings: ZombieAiSettings
    ) {
        // The host is refused before allowTransfer runs, so no upload slot is spent on a request
        // that would fail anyway.
        if (!requireRemote(player) ||
            !allowTransfer(player, PresetRateLimiter.Direction.UPLOAD)) return
        val preset = ZombieAiPresetStore.create(name, settings, actor(player))
        if (preset == null) {
            result(player, false, false,
                "Could not create preset: the name/data is invalid or the preset limit is reached.")
            return
        }
        result(player, true, true,
            "Saved preset '${preset.name}' on the server.")
        sendList(player)
    }

    /**
     * No upload limit applies here, because the settings come from the world's saved data and not
     * from the payload.
     */
    private fun saveWorldServer(player: ServerPlayer, name: String) {
        if (!requireRemote(player)) return
        // When there is no saved-data instance, settings stays null, create is skipped, and the
        // request reaches the same failure branch as a full store.
        val settings = ZombieAiSavedData.get(level(player))?.snapshot()
        val preset = settings?.let {
            ZombieAiPresetStore.create(name, it, actor(player))
        }
        if (preset == null) {
            result(player, false, false,
                "Could not save the world settings; the preset limit may be reached.")
            return
        }
        result(player, true, true,
            "Saved the current world settings as '${preset.name}'.")
        sendList(player)
    }

    /**
     * The host saves locally without limits, while a remote player spends a download slot because
     * the settings are sent over the network.
     */
    private fun saveWorldLocal(player: ServerPlayer, name: String) {
        if (isRemote(player) &&
            !allowTransfer(player, PresetRateLimiter.Direction.DOWNLOAD)) return
        val settings = ZombieAiSavedData.get(level(player))?.snapshot()
        if (settings == null) {
            result(player, false, false,
                "Could not access this world's Zombie AI settings.")
            return
        }
        ZombieAiNetwork.sendPresetDownload(player, name, settings)
        result(player, true, false,
            "Saved the currently applied world settings to your local presets.")
    }

    /**
     * Trash membership is worked out by looking the id up with find before the mutation runs, so
     * the lookup and the move are two separate store calls.
     */
    private fun move(player: ServerPlayer, id: UUID, offset: Int) {
        val trash = ZombieAiPresetStore.find(id, false) == null
        mutate(player, if (offset < 0) "Moved preset up." else
            "Moved preset down.") {
            ZombieAiPresetStore.move(id, trash, offset, actor(player))
        }
    }

    /**
     * Shared path for store edits that return a Boolean. Only remote players reach the lambda;
     * false gives a generic failure, and true sends the success text with refresh set, followed by
     * a new list.
     */
    private fun mutate(
        player: ServerPlayer, successMessage: String, mutation: () -> Boolean
    ) {
        if (!requireRemote(player)) return
        if (!mutation()) {
            result(player, false, false, "Preset operation could not be completed.")
            return
        }
        result(player, true, true, successMessage)
        sendList(player)
    }

    /**
     * There is no requireRemote check, so the host can also apply stored server presets;
     * findPreset with false must return the preset or the request fails.
     */
    private fun applyStored(player: ServerPlayer, id: UUID) {
        val preset = ZombieAiPresetStore.findPreset(id, false)
        if (preset == null) {
            result(player, false, false,
                "That server preset no longer exists or is in Trash.",
                showPopup = true)
            return
        }
        applyToWorld(
            player, preset.settings,
            "server preset '${preset.name}' (${preset.id})", true)
    }

    /**
     * Counts as a download because the stored settings are sent to the client's editor. On success
     * the editor opens and no result message is sent.
     */
    private fun editServer(player: ServerPlayer, id: UUID) {
        if (!requireRemote(player) ||
            !allowTransfer(player, PresetRateLimiter.Direction.DOWNLOAD)) return
        val preset = ZombieAiPresetStore.findPreset(id, false)
        if (preset == null) {
            result(player, false, false, "That editable server preset no longer exists.")
            return
        }
        ZombieAiNetwork.openPresetEditor(player, preset.id, preset.name, preset.settings)
    }

    /**
     * Counts against the upload limit because the new settings arrive in the payload. A false
     * return from updateSettings covers every reason the store refused.
     */
    private fun updateServer(
        player: ServerPlayer, id: UUID, settings: ZombieAiSettings
    ) {
        if (!requireRemote(player) ||
            !allowTransfer(player, PresetRateLimiter.Direction.UPLOAD)) return
        if (!ZombieAiPresetStore
                .updateSettings(id, false, settings, actor(player))) {
            result(player, false, false, "That server preset could not be updated.")
            return
        }
        result(player, true, true, "Updated the selected server preset.")
        sendList(player)
    }

    /**
     * Passes showPopup as true to allowTransfer, so a refused apply appears as a popup like the
     * other override results.
     */
    private fun applyUploaded(
        player: ServerPlayer, name: String, settings: ZombieAiSettings
    ) {
        if (isRemote(player) &&
            !allowTransfer(player, PresetRateLimiter.Direction.UPLOAD, true)) {
            return
        }
        applyToWorld(player, settings, "client preset '$name'", true)
    }

    /**
     * Any outcome other than APPLIED or ALREADY_APPLIED is reported as no snapshot being
     * available.
     */
    private fun restoreSnapshot(player: ServerPlayer) {
        val server = level(player).server
        when (PresetApplication.restoreProtected(
            level(player), server, actor(player),
            "protected snapshot restore")) {
            PresetApplication.Result.APPLIED -> {
                result(player, true, true,
                    "Restored 'snapshot before last override'.",
                    showPopup = true)
                // Only remote players get a new list; the host keeps client-side storage.
                if (isRemote(player)) sendList(player)
            }
            PresetApplication.Result.ALREADY_APPLIED ->
                result(player, true, false,
                    "The protected snapshot is already applied.",
                    showPopup = true)
            else -> result(player, false, false,
                "No pre-preset override snapshot is available.",
                showPopup = true)
        }
    }

    /**
     * offerUndo is used only in the APPLIED branch, where it becomes canUndo. The source text
     * appears both in the reason passed to apply and in the player's message.
     */
    private fun applyToWorld(
        player: ServerPlayer,
        settings: ZombieAiSettings,
        source: String,
        offerUndo: Boolean
    ) {
        val server = level(player).server
        when (PresetApplication.apply(
            level(player), server, actor(player),
            "override from $source", settings)) {
            PresetApplication.Result.APPLIED -> {
                result(player, true, true,
                    "Applied $source. The previous settings were saved as " +
                        "'snapshot before last override'.",
                    showPopup = true, canUndo = offerUndo)
                if (isRemote(player)) sendList(player)
            }
            PresetApplication.Result.ALREADY_APPLIED ->
                result(player, true, false,
                    "That preset is already applied to this world.",
                    showPopup = true)
            // The message states that the world was left unchanged when the pre-override snapshot
            // could not be saved.
            PresetApplication.Result.SNAPSHOT_FAILED ->
                result(player, false, false,
                    "Could not save the mandatory pre-override snapshot; the world was not changed.",
                    showPopup = true)
            PresetApplication.Result.FAILED ->
                result(player, false, false,
                    "Could not access this world's Zombie AI settings.",
                    showPopup = true)
        }
    }

    /**
     * Requires a remote player and a download slot, then sends only presets that findPreset with
     * false still returns.
     */
    private fun download(player: ServerPlayer, id: UUID) {
        if (!requireRemote(player) ||
            !allowTransfer(player, PresetRateLimiter.Direction.DOWNLOAD)) return
        val preset = ZombieAiPresetStore.findPreset(id, false)
        if (preset == null) {
            result(player, false, false,
                "That server preset no longer exists or is in Trash.")
            return
        }
        ZombieAiNetwork.sendPresetDownload(
            player, preset.name, preset.settings)
        result(player, true, false,
            "Copied server preset '${preset.name}' to your local preset storage.")
    }

    /**
     * First checks the per-direction config toggle, then asks PresetRateLimiter for a slot under
     * the per-player and total limits. Refusal messages build their noun from the enum name, for
     * example UPLOAD becomes "upload", giving "Preset uploads are disabled by the server."
     */
    private fun allowTransfer(
        player: ServerPlayer,
        direction: PresetRateLimiter.Direction,
        showPopup: Boolean = false
    ): Boolean {
        val enabled = if (direction == PresetRateLimiter.Direction.UPLOAD) {
            CzaiModConfig.allowPresetUploads()
        } else CzaiModConfig.allowPresetDownloads()
        if (!enabled) {
            result(player, false, false,
                "Preset ${direction.name.lowercase()}s are disabled by the server.",
                showPopup)
            return false
        }
        val playerLimit = if (direction == PresetRateLimiter.Direction.UPLOAD) {
            CzaiModConfig.presetUploadsPerPlayer()
        } else CzaiModConfig.presetDownloadsPerPlayer()
        val totalLimit = if (direction == PresetRateLimiter.Direction.UPLOAD) {
            CzaiModConfig.presetUploadsTotal()
        } else CzaiModConfig.presetDownloadsTotal()
        // A false return means the limiter refused the slot under either the player's limit or the
        // total limit; the same message covers both cases.
        if (!PresetRateLimiter.tryAcquire(
                direction, player.getUUID(), playerLimit, totalLimit)) {
            result(player, false, false,
                "Preset ${direction.name.lowercase()} rate limit reached; try again in a minute.",
                showPopup)
            return false
        }
        return true
    }

    /**
     * Refuses the player who owns the integrated server and sends them a result telling them to
     * use client preset storage.
     */
    private fun requireRemote(player: ServerPlayer): Boolean {
        if (isRemote(player)) return true
        result(player, false, false,
            "Use client preset storage when the server is hosted on this device.")
        return false
    }

    /**
     * A player counts as remote when the server does not report them as the singleplayer owner,
     * which includes every player on a dedicated server.
     */
    private fun isRemote(player: ServerPlayer): Boolean {
        return !level(player).server.isSingleplayerOwner(player.nameAndId())
    }

    /**
     * Does nothing for the host, so callers may call it without checking who the player is.
     */
    private fun sendList(player: ServerPlayer) {
        if (isRemote(player)) {
            ZombieAiNetwork.sendPresetManagerList(
                player, ZombieAiPresetStore.summaries())
        }
    }

    /**
     * refresh tells the client whether the store changed; showPopup and canUndo default to false,
     * so only override paths set them.
     */
    private fun result(
        player: ServerPlayer,
        success: Boolean,
        refresh: Boolean,
        message: String,
        showPopup: Boolean = false,
        canUndo: Boolean = false
    ) {
        ZombieAiNetwork.sendPresetOperationResult(
            player, success, refresh, showPopup, canUndo, message)
    }

    /**
     * The player's display name is used as the actor recorded by the store and in log lines.
     */
    private fun actor(player: ServerPlayer) = player.name.string
    private fun level(player: ServerPlayer) = player.level()
    /**
     * Marks the three actions that change the world's applied settings; handle uses it to show
     * permission and exception failures as popups.
     */
    private fun isOverrideAction(action: PresetAction): Boolean =
        action == PresetAction.APPLY_SERVER ||
            action == PresetAction.APPLY_LOCAL ||
            action == PresetAction.RESTORE_SNAPSHOT
}
