/*
 * Applies a new set of zombie AI settings to a world's saved data, or puts back the settings held
 * in its protected snapshot, then tells the runtime and logs the before and after values. apply
 * compares the normalized incoming settings with the current ones and stores a protected snapshot
 * before writing, so the change can be undone. restoreProtected restores that snapshot by id. Both
 * report their outcome as a Result and do not throw.
 */
package evrelia.mods.configurablezombieai.preset

import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import evrelia.mods.configurablezombieai.config.SettingsChangeLogger
import evrelia.mods.configurablezombieai.config.WorldSettingsSnapshot
import evrelia.mods.configurablezombieai.config.ZombieAiSavedData
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.runtime.ZombieAiRuntime

object PresetApplication {
    @JvmStatic
    fun apply(
        level: ServerLevel,
        server: MinecraftServer,
        actor: String,
        origin: String,
        settings: ZombieAiSettings
    ): Result {
        val data = ZombieAiSavedData.get(level) ?: return Result.FAILED
        val before = data.snapshot()
        val after = settings.normalized()
        // Because the comparison uses normalized settings, a preset that differs only in ways
        // normalization removes returns ALREADY_APPLIED and takes no snapshot.
        if (before == after) return Result.ALREADY_APPLIED
        val snapshot = try {
            data.captureProtectedSnapshot(actor, origin)
        } catch (e: Exception) {
            // Returning here skips applyChange, so the world data stays as it was when no snapshot
            // could be saved.
            return Result.SNAPSHOT_FAILED
        }
        data.applyChange(after, actor, origin, snapshotId = snapshot.id)
        // The runtime is notified only after the new settings are stored, so it reads the updated
        // values.
        ZombieAiRuntime.onSettingsChanged(server)
        SettingsChangeLogger.logWorldChange(actor, origin, before, after)
        return Result.APPLIED
    }

    @JvmStatic
    fun restoreProtected(level: ServerLevel, server: MinecraftServer, actor: String, origin: String): Result {
        val data = ZombieAiSavedData.get(level) ?: return Result.FAILED
        val snapshot = data.protectedSnapshot() ?: return Result.FAILED
        val before = data.snapshot()
        if (before == snapshot.settings) return Result.ALREADY_APPLIED
        return when (data.restoreSnapshot(snapshot.id, actor, origin)) {
            ZombieAiSavedData.RestoreResult.RESTORED -> {
                ZombieAiRuntime.onSettingsChanged(server)
                // The log uses the stored settings after the restore, not the snapshot's copy, so
                // it records what was actually written.
                SettingsChangeLogger.logWorldChange(actor, origin, before, data.snapshot())
                Result.APPLIED
            }
            ZombieAiSavedData.RestoreResult.ALREADY_APPLIED -> Result.ALREADY_APPLIED
            ZombieAiSavedData.RestoreResult.NOT_FOUND -> Result.FAILED
        }
    }

    enum class Result {
        APPLIED,
        ALREADY_APPLIED,
        SNAPSHOT_FAILED,
        FAILED
    }
}
