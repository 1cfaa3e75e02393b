/*
 * Encodes and decodes settings, world snapshots and preset summaries on a RegistryFriendlyByteBuf,
 * and builds payload types in the mod's namespace. The buffer carries no field tags, so each read
 * function must consume fields in exactly the order its write counterpart emits them. Settings are
 * normalized before writing and rejected on read unless already normalized. Preset summaries pass
 * the same private check on both sides, so a bad one throws IllegalArgumentException instead of
 * being sent or accepted. Snapshots reuse the settings encoding for their embedded settings.
 */
package evrelia.mods.configurablezombieai.network

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.Identifier

import evrelia.mods.configurablezombieai.config.WorldSettingsSnapshot
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.preset.ZombieAiPreset
import evrelia.mods.configurablezombieai.preset.ZombieAiPresetSummary

/**
 * Only the normalized copy is written, so the equality check in readSettings holds for anything
 * encoded here; the buffer returned by the last write is returned.
 */
internal fun RegistryFriendlyByteBuf.writeSettings(value: ZombieAiSettings): FriendlyByteBuf {
    val settings = value.normalized()
    writeBoolean(settings.modEnabled)
    writeBoolean(settings.ignoreLineOfSight)
    writeBoolean(settings.disableZombieDespawn)
    writeDouble(settings.viewDistance)
    writeDouble(settings.acquisitionDistanceVariability)
    writeDouble(settings.acquisitionClosestChancePercent)
    writeBoolean(settings.switchEnabled)
    writeVarInt(settings.switchIntervalTicks)
    writeDouble(settings.switchSearchRadius)
    writeDouble(settings.switchTargetBias)
    writeDouble(settings.switchCurrentTargetBias)
    return writeDouble(settings.switchCloserThanCurrentBias)
}

/**
 * The constructor arguments are positional and must mirror the write order: three booleans, three
 * doubles, a boolean, a varint, then four doubles.
 */
internal fun RegistryFriendlyByteBuf.readSettings(): ZombieAiSettings {
    val value = ZombieAiSettings(
        readBoolean(),
        readBoolean(),
        readBoolean(),
        readDouble(),
        readDouble(),
        readDouble(),
        readBoolean(),
        readVarInt(),
        readDouble(),
        readDouble(),
        readDouble(),
        readDouble(),
    )
    // A decoded value that normalization would change is rejected with IllegalArgumentException
    // rather than accepted as is.
    require(value == value.normalized())
    return value
}

internal fun RegistryFriendlyByteBuf.writeWorldSnapshot(value: WorldSettingsSnapshot) {
    writeUUID(value.id)
    writeLong(value.createdAtEpochMillis)
    // The same character limits are passed to readUtf below, so both ends agree on the bound for
    // actor and source.
    writeUtf(value.actor, WorldSettingsSnapshot.MAX_ACTOR_CHARACTERS)
    writeUtf(value.source, WorldSettingsSnapshot.MAX_SOURCE_CHARACTERS)
    writeSettings(value.settings)
}

/**
 * Kotlin evaluates named arguments in source order, so these reads still follow the write order.
 */
internal fun RegistryFriendlyByteBuf.readWorldSnapshot() = WorldSettingsSnapshot(
    id = readUUID(),
    createdAtEpochMillis = readLong(),
    actor = readUtf(WorldSettingsSnapshot.MAX_ACTOR_CHARACTERS),
    source = readUtf(WorldSettingsSnapshot.MAX_SOURCE_CHARACTERS),
    settings = readSettings(),
)

internal fun RegistryFriendlyByteBuf.writePresetSummary(value: ZombieAiPresetSummary) {
    // The check runs before any byte is written, so a rejected summary leaves the buffer
    // untouched. It requires order within 0..1_000_000 (1_000_001 fails) and, when history is
    // verified, a known creation time no later than the last edit.
    require(value.isValidPresetSummary()) { "Invalid or untrusted preset summary" }
    writeUUID(value.id)
    writeUtf(value.name, ZombieAiPreset.MAX_NAME_CHARACTERS)
    writeVarInt(value.order)
    writeBoolean(value.snapshotBeforeOverride)
    writeBoolean(value.trashed)
    writeLong(value.createdAtEpochMillis)
    writeLong(value.lastEditedAtEpochMillis)
    writeUtf(value.lastEditedBy, ZombieAiPreset.MAX_EDITOR_CHARACTERS)
    writeBoolean(value.historyVerified)
    writeBoolean(value.checksumVerified)
}

internal fun RegistryFriendlyByteBuf.readPresetSummary(): ZombieAiPresetSummary {
    val value = ZombieAiPresetSummary(
        id = readUUID(),
        name = readUtf(ZombieAiPreset.MAX_NAME_CHARACTERS),
        order = readVarInt(),
        snapshotBeforeOverride = readBoolean(),
        trashed = readBoolean(),
        createdAtEpochMillis = readLong(),
        lastEditedAtEpochMillis = readLong(),
        lastEditedBy = readUtf(ZombieAiPreset.MAX_EDITOR_CHARACTERS),
        historyVerified = readBoolean(),
        checksumVerified = readBoolean(),
    )
    // The received summary gets the same check as the sender applied, so a peer cannot hand over a
    // summary the sending side would refuse.
    require(value.isValidPresetSummary()) { "Invalid or untrusted preset summary" }
    return value
}

// A summary without a verified checksum is only accepted in its fully unverified form.
private fun ZombieAiPresetSummary.isValidPresetSummary(): Boolean = ZombieAiPreset.isValidName(name) &&
    order in 0..1_000_000 &&
    ZombieAiPreset.isValidTimestamp(createdAtEpochMillis) &&
    ZombieAiPreset.isValidTimestamp(lastEditedAtEpochMillis) &&
    ZombieAiPreset.isValidEditor(lastEditedBy) &&
    (!historyVerified || (createdAtEpochMillis != ZombieAiPreset.UNKNOWN_TIMESTAMP && lastEditedAtEpochMillis >= createdAtEpochMillis)) &&
    (checksumVerified || (!historyVerified && createdAtEpochMillis == ZombieAiPreset.UNKNOWN_TIMESTAMP &&
        lastEditedAtEpochMillis == ZombieAiPreset.UNKNOWN_TIMESTAMP && lastEditedBy == ZombieAiPreset.UNVERIFIED_VALUE))

/**
 * T is reified only to fix the result's generic type, so callers write type<SomePayload>("path")
 * and get an identifier under "configurablezombieai".
 */
internal inline fun <reified T : CustomPacketPayload> type(path: String): CustomPacketPayload.Type<T> =
    CustomPacketPayload.Type(Identifier.fromNamespaceAndPath("configurablezombieai", path))
