/*
 * Converts zombie AI settings, world settings snapshots and preset summaries to and from a packet
 * buffer through paired private write and read functions. Each reader consumes fields in exactly
 * its writer's order and with the same string limits, so any change must be made on both sides.
 * Snapshots embed settings as their last field. Unnormalized settings and invalid summaries fail
 * with IllegalArgumentException.
 */
package evrelia.mods.configurablezombieai.network

import io.netty.buffer.ByteBuf

import net.minecraft.class_2540
import net.minecraft.class_2960

import evrelia.mods.configurablezombieai.config.WorldSettingsSnapshot
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.preset.ZombieAiPreset
import evrelia.mods.configurablezombieai.preset.ZombieAiPresetSummary

/**
 * Normalizes before writing so that the normalization check in readSettings passes. The ByteBuf
 * returned is just the result of the last write.
 */
private fun writeSettings(buffer: class_2540, value: ZombieAiSettings): ByteBuf =
    value.normalized().let {
        buffer.writeBoolean(it.modEnabled)
        buffer.writeBoolean(it.ignoreLineOfSight)
        buffer.writeBoolean(it.disableZombieDespawn)
        buffer.writeDouble(it.viewDistance)
        buffer.writeDouble(it.acquisitionDistanceVariability)
        buffer.writeDouble(it.acquisitionClosestChancePercent)
        buffer.writeBoolean(it.switchEnabled)
        // Written with method_10804 and read back with method_10816, so the two calls must stay
        // paired.
        buffer.method_10804(it.switchIntervalTicks)
        buffer.writeDouble(it.switchSearchRadius)
        buffer.writeDouble(it.switchTargetBias)
        buffer.writeDouble(it.switchCurrentTargetBias)
        buffer.writeDouble(it.switchCloserThanCurrentBias)
    }

/**
 * Reads fields in writeSettings order. Any value that normalization would change fails require, so
 * a sender that skips normalizing is rejected.
 */
private fun readSettings(buffer: class_2540): ZombieAiSettings = ZombieAiSettings(
    modEnabled = buffer.readBoolean(),
    ignoreLineOfSight = buffer.readBoolean(),
    disableZombieDespawn = buffer.readBoolean(),
    viewDistance = buffer.readDouble(),
    acquisitionDistanceVariability = buffer.readDouble(),
    acquisitionClosestChancePercent = buffer.readDouble(),
    switchEnabled = buffer.readBoolean(),
    switchIntervalTicks = buffer.method_10816(),
    switchSearchRadius = buffer.readDouble(),
    switchTargetBias = buffer.readDouble(),
    switchCurrentTargetBias = buffer.readDouble(),
    switchCloserThanCurrentBias = buffer.readDouble(),
).also { require(it == it.normalized()) }

/**
 * The limits 64 and 256 must match the ones in readWorldSnapshot, and the settings must stay last.
 */
private fun writeWorldSnapshot(buffer: class_2540, value: WorldSettingsSnapshot) {
    buffer.method_10797(value.id)
    buffer.writeLong(value.createdAtEpochMillis)
    buffer.method_10788(value.actor, 64)
    buffer.method_10788(value.source, 256)
    writeSettings(buffer, value.settings)
}

private fun readWorldSnapshot(buffer: class_2540): WorldSettingsSnapshot = WorldSettingsSnapshot(
    id = buffer.method_10790(),
    createdAtEpochMillis = buffer.readLong(),
    actor = buffer.method_10800(64),
    source = buffer.method_10800(256),
    settings = readSettings(buffer),
)

private fun writePresetSummary(buffer: class_2540, value: ZombieAiPresetSummary) {
    // Checked before writing so that an invalid summary is never sent from this side.
    require(value.isValidPresetSummary()) { "Invalid or untrusted preset summary" }
    buffer.method_10797(value.id)
    buffer.method_10788(value.name, 64)
    buffer.method_10804(value.order)
    buffer.writeBoolean(value.snapshotBeforeOverride)
    buffer.writeBoolean(value.trashed)
    buffer.writeLong(value.createdAtEpochMillis)
    buffer.writeLong(value.lastEditedAtEpochMillis)
    buffer.method_10788(value.lastEditedBy, 64)
    buffer.writeBoolean(value.historyVerified)
    buffer.writeBoolean(value.checksumVerified)
}

private fun readPresetSummary(buffer: class_2540): ZombieAiPresetSummary {
    val summary = ZombieAiPresetSummary(
        id = buffer.method_10790(),
        name = buffer.method_10800(64),
        order = buffer.method_10816(),
        snapshotBeforeOverride = buffer.readBoolean(),
        trashed = buffer.readBoolean(),
        createdAtEpochMillis = buffer.readLong(),
        lastEditedAtEpochMillis = buffer.readLong(),
        lastEditedBy = buffer.method_10800(64),
        historyVerified = buffer.readBoolean(),
        checksumVerified = buffer.readBoolean(),
    )
    // The receiver repeats the check rather than relying on the sender's check.
    require(summary.isValidPresetSummary()) { "Invalid or untrusted preset summary" }
    return summary
}

/**
 * Beyond the range checks, historyVerified requires a nonzero creation time that is no later than
 * the last edit. Without checksumVerified, only the unverified form passes. For example,
 * historyVerified false, both timestamps 0 and the editor "Could not be verified" is valid, but
 * the same summary with historyVerified true is not.
 */
private fun ZombieAiPresetSummary.isValidPresetSummary(): Boolean =
    ZombieAiPreset.isValidName(name) &&
        order in 0..1_000_000 && ZombieAiPreset.isValidTimestamp(createdAtEpochMillis) &&
        ZombieAiPreset.isValidTimestamp(lastEditedAtEpochMillis) &&
        ZombieAiPreset.isValidEditor(lastEditedBy) && (!historyVerified ||
            createdAtEpochMillis != 0L && lastEditedAtEpochMillis >= createdAtEpochMillis) && (
            checksumVerified || !historyVerified &&
                createdAtEpochMillis == 0L && lastEditedAtEpochMillis == 0L &&
                lastEditedBy == "Could not be verified"
            )

/**
 * Builds an identifier in the configurablezombieai namespace, and requireNotNull turns a null
 * result into IllegalArgumentException.
 */
private fun type(path: String): class_2960 = requireNotNull(class_2960.method_43902("configurablezombieai", path))
