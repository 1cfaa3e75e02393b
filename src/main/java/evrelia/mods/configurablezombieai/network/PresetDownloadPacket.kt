/*
 * Sends one named preset's settings to the client. The constructor rejects an invalid name or
 * settings that fail ZombieAiPresetStore.isStrictlyValid. Decode builds through that constructor,
 * so received data is checked the same way before handle queues
 * ClientPresetHandler.receiveDownloadedPreset.
 */
package evrelia.mods.configurablezombieai.network

import java.util.function.Supplier

import net.minecraft.network.PacketBuffer
import net.minecraftforge.fml.network.NetworkEvent

import evrelia.mods.configurablezombieai.client.ClientPresetHandler
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.preset.ZombieAiPreset
import evrelia.mods.configurablezombieai.preset.ZombieAiPresetStore

class PresetDownloadPacket(val name: String, val settings: ZombieAiSettings) {
	init {
		require(ZombieAiPreset.isValidName(name) && ZombieAiPresetStore.isStrictlyValid(settings)) {
			"Invalid downloaded preset"
		}
	}

	companion object {
		fun encode(message: PresetDownloadPacket, buffer: PacketBuffer) {
			buffer.func_211400_a(message.name, ZombieAiPreset.MAX_NAME_CHARACTERS)
			buffer.writeSettings(message.settings)
		}

		fun decode(buffer: PacketBuffer): PresetDownloadPacket {
			// The name is read before the settings to match encode. The constructor's check runs
			// here, before the trailing-byte check below.
			val packet = PresetDownloadPacket(buffer.func_150789_c(ZombieAiPreset.MAX_NAME_CHARACTERS), readUnnormalizedSettings(buffer))
			require(buffer.readableBytes() == 0) { "Trailing data in downloaded preset" }
			return packet
		}

		fun handle(message: PresetDownloadPacket, contextSupplier: Supplier<NetworkEvent.Context>) {
			val context = contextSupplier.get()
			// The work is queued on the context instead of running inside handle itself.
			context.enqueueWork {
				ClientPresetHandler.receiveDownloadedPreset(message.name, message.settings)
			}
			context.packetHandled = true
		}
	}
}
