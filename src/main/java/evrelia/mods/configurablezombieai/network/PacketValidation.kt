package evrelia.mods.configurablezombieai.network

import net.minecraft.network.PacketBuffer

import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.preset.ZombieAiPreset
import evrelia.mods.configurablezombieai.preset.ZombieAiPresetSummary

/**
 * Reads twelve values by position in ZombieAiSettings constructor order. Out-of-range values pass
 * through unchanged, so callers must check the result, as PresetDownloadPacket does.
 */
fun readUnnormalizedSettings(buffer: PacketBuffer): ZombieAiSettings =
	ZombieAiSettings(
		buffer.readBoolean(),
		buffer.readBoolean(),
		buffer.readBoolean(),
		buffer.readDouble(),
		buffer.readDouble(),
		buffer.readDouble(),
		buffer.readBoolean(),
		buffer.func_150792_a(),
		buffer.readDouble(),
		buffer.readDouble(),
		buffer.readDouble(),
		buffer.readDouble(),
	)

fun isValidPresetSummary(preset: ZombieAiPresetSummary): Boolean {
	if (!ZombieAiPreset.isValidName(preset.name)) return false
	if (preset.order !in 0..1_000_000) return false
	if (!ZombieAiPreset.isValidTimestamp(preset.createdAtEpochMillis)) return false
	if (!ZombieAiPreset.isValidTimestamp(preset.lastEditedAtEpochMillis)) return false
	if (!ZombieAiPreset.isValidEditor(preset.lastEditedBy)) return false
	// Verified history needs a known creation time and no edit before it, so a creation time of
	// 1000 with a last edit of 900 fails.
	if (
		preset.historyVerified &&
		(preset.createdAtEpochMillis == ZombieAiPreset.UNKNOWN_TIMESTAMP ||
			preset.lastEditedAtEpochMillis < preset.createdAtEpochMillis)
	) {
		return false
	}
	// Summaries without a verified checksum must carry only the placeholder history.
	if (!preset.checksumVerified) {
		if (
			preset.historyVerified ||
			preset.createdAtEpochMillis != ZombieAiPreset.UNKNOWN_TIMESTAMP ||
			preset.lastEditedAtEpochMillis != ZombieAiPreset.UNKNOWN_TIMESTAMP ||
			preset.lastEditedBy != ZombieAiPreset.UNVERIFIED_VALUE
		) {
			return false
		}
	}
	return true
}

fun validatePresetSummary(preset: ZombieAiPresetSummary) {
	require(isValidPresetSummary(preset)) { "Invalid or untrusted preset summary" }
}
