/*
 * Sends the full preset summary list, trashed entries included, to the client through
 * ClientPresetHandler.receiveServerList. Unlike the selector packet, the trashed flag travels on
 * the wire, between snapshotBeforeOverride and the creation timestamp. The constructor caps the
 * list at 1,001 entries and runs validatePresetSummary on each one, which throws on the first bad
 * entry. Decode checks each entry as it reads it, then checks them all again through the
 * constructor.
 */
package evrelia.mods.configurablezombieai.network

import java.util.function.Supplier

import net.minecraft.network.PacketBuffer
import net.minecraftforge.fml.network.NetworkEvent

import evrelia.mods.configurablezombieai.client.ClientPresetHandler
import evrelia.mods.configurablezombieai.preset.ZombieAiPreset
import evrelia.mods.configurablezombieai.preset.ZombieAiPresetSummary

class PresetListPacket(presets: List<ZombieAiPresetSummary>) {
	val presets: List<ZombieAiPresetSummary> = presets.toList()

	init {
		require(presets.size <= 1_001) { "Too many preset summaries" }
		presets.forEach(::validatePresetSummary)
	}

	companion object {
		fun encode(message: PresetListPacket, buffer: PacketBuffer) {
			// The field order here is the contract with decode below, so both must change
			// together.
			buffer.func_150787_b(message.presets.size)
			for (preset in message.presets) {
				buffer.func_179252_a(preset.id)
				buffer.func_211400_a(preset.name, ZombieAiPreset.MAX_NAME_CHARACTERS)
				buffer.func_150787_b(preset.order)
				buffer.writeBoolean(preset.snapshotBeforeOverride)
				buffer.writeBoolean(preset.trashed)
				buffer.writeLong(preset.createdAtEpochMillis)
				buffer.writeLong(preset.lastEditedAtEpochMillis)
				buffer.func_211400_a(preset.lastEditedBy, ZombieAiPreset.MAX_EDITOR_CHARACTERS)
				buffer.writeBoolean(preset.historyVerified)
				buffer.writeBoolean(preset.checksumVerified)
			}
		}

		fun decode(buffer: PacketBuffer): PresetListPacket {
			val count = buffer.func_150792_a()
			require(count in 0..1_001) { "Invalid preset summary count" }
			val presets = List(count) {
				// Each entry is validated right after it is read, so a bad entry fails decoding
				// before later entries are read.
				ZombieAiPresetSummary(
					id = buffer.func_179253_g(),
					name = buffer.func_150789_c(ZombieAiPreset.MAX_NAME_CHARACTERS),
					order = buffer.func_150792_a(),
					snapshotBeforeOverride = buffer.readBoolean(),
					trashed = buffer.readBoolean(),
					createdAtEpochMillis = buffer.readLong(),
					lastEditedAtEpochMillis = buffer.readLong(),
					lastEditedBy = buffer.func_150789_c(ZombieAiPreset.MAX_EDITOR_CHARACTERS),
					historyVerified = buffer.readBoolean(),
					checksumVerified = buffer.readBoolean(),
				).also(::validatePresetSummary)
			}
			// Leftover bytes mean the two layouts disagree, and the whole list is rejected.
			require(buffer.readableBytes() == 0) { "Trailing data in preset summary list" }
			return PresetListPacket(presets)
		}

		fun handle(message: PresetListPacket, contextSupplier: Supplier<NetworkEvent.Context>) {
			val context = contextSupplier.get()
			context.enqueueWork { ClientPresetHandler.receiveServerList(message.presets) }
			context.packetHandled = true
		}
	}
}
