/*
 * Sends a list of preset summaries to the client so it can open the preset selector. The
 * constructor copies and checks the list, and encode writes each summary field by field. Decode
 * reads the fields back in the same order and rebuilds the packet through the constructor, then
 * handle queues ClientPresetHandler.openPresetSelector with the list. The wire format has no
 * trashed flag, so only non-trashed summaries can be sent, and decode restores trashed as false.
 */
package evrelia.mods.configurablezombieai.network

import java.util.function.Supplier

import net.minecraft.network.PacketBuffer
import net.minecraftforge.fml.network.NetworkEvent

import evrelia.mods.configurablezombieai.client.ClientPresetHandler
import evrelia.mods.configurablezombieai.preset.ZombieAiPreset
import evrelia.mods.configurablezombieai.preset.ZombieAiPresetSummary

class OpenPresetSelectorPacket(presets: List<ZombieAiPresetSummary>) {
	/**
	 * Holds a copy of the argument, so later changes to the caller's list do not change what is
	 * encoded.
	 */
	val presets: List<ZombieAiPresetSummary> = presets.toList()

	init {
		// The cap of 1,001 matches the count range decode accepts, so any packet built here can
		// also be decoded.
		require(presets.size <= 1_001) { "Too many presets for selector" }
		// Trashed entries are refused because encode does not write that flag.
		require(presets.all { !it.trashed && isValidPresetSummary(it) }) { "Invalid selector preset" }
	}

	companion object {
		fun encode(message: OpenPresetSelectorPacket, buffer: PacketBuffer) {
			// The count comes first, then each summary's fields in the exact order decode reads
			// them, so any added or reordered field must be changed in both places.
			buffer.func_150787_b(message.presets.size)
			for (preset in message.presets) {
				buffer.func_179252_a(preset.id)
				buffer.func_211400_a(preset.name, ZombieAiPreset.MAX_NAME_CHARACTERS)
				buffer.func_150787_b(preset.order)
				buffer.writeBoolean(preset.snapshotBeforeOverride)
				buffer.writeLong(preset.createdAtEpochMillis)
				buffer.writeLong(preset.lastEditedAtEpochMillis)
				buffer.func_211400_a(preset.lastEditedBy, ZombieAiPreset.MAX_EDITOR_CHARACTERS)
				buffer.writeBoolean(preset.historyVerified)
				buffer.writeBoolean(preset.checksumVerified)
			}
		}

		fun decode(buffer: PacketBuffer): OpenPresetSelectorPacket {
			val count = buffer.func_150792_a()
			require(count in 0..1_001) { "Invalid selector preset count" }
			val presets = List(count) {
				val summary = ZombieAiPresetSummary(
					id = buffer.func_179253_g(),
					name = buffer.func_150789_c(ZombieAiPreset.MAX_NAME_CHARACTERS),
					order = buffer.func_150792_a(),
					snapshotBeforeOverride = buffer.readBoolean(),
					trashed = false,
					createdAtEpochMillis = buffer.readLong(),
					lastEditedAtEpochMillis = buffer.readLong(),
					lastEditedBy = buffer.func_150789_c(ZombieAiPreset.MAX_EDITOR_CHARACTERS),
					historyVerified = buffer.readBoolean(),
					checksumVerified = buffer.readBoolean(),
				)
				// Each summary is checked as soon as it is read, so a bad entry stops decoding
				// before later entries are read.
				require(isValidPresetSummary(summary)) { "Invalid selector preset metadata" }
				summary
			}
			// Every byte must be consumed, because leftover data means the writer and reader
			// disagree on the layout.
			require(buffer.readableBytes() == 0) { "Trailing selector data" }
			return OpenPresetSelectorPacket(presets)
		}

		fun handle(message: OpenPresetSelectorPacket, contextSupplier: Supplier<NetworkEvent.Context>) {
			val context = contextSupplier.get()
			context.enqueueWork { ClientPresetHandler.openPresetSelector(message.presets) }
			context.packetHandled = true
		}
	}
}
