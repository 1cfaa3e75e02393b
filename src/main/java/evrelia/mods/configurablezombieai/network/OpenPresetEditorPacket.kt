/*
 * Asks the client to open the editor for a server-side preset, identified by a UUID and carrying
 * its name and settings. The wire format is the id, then the name capped at MAX_NAME_CHARACTERS,
 * then the settings. Decode rejects any bytes left after them. Validation lives in the
 * constructor, so a bad name or bad settings fail both when the packet is built for sending and
 * when it is received.
 */
package evrelia.mods.configurablezombieai.network

import java.util.UUID
import java.util.function.Supplier

import net.minecraft.network.PacketBuffer
import net.minecraftforge.fml.network.NetworkEvent

import evrelia.mods.configurablezombieai.client.ClientPresetHandler
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.preset.ZombieAiPreset
import evrelia.mods.configurablezombieai.preset.ZombieAiPresetStore

internal class OpenPresetEditorPacket(
    val id: UUID,
    val name: String,
    val settings: ZombieAiSettings
) {
    init {
        // Settings are checked strictly rather than normalized, so invalid settings are rejected
        // instead of being adjusted.
        require(
            ZombieAiPreset.isValidName(name) &&
                ZombieAiPresetStore.isStrictlyValid(settings)
        ) { "Invalid server preset editor data" }
    }

    companion object {
        fun encode(message: OpenPresetEditorPacket, buffer: PacketBuffer) {
            buffer.func_179252_a(message.id)
            buffer.func_211400_a(message.name, ZombieAiPreset.MAX_NAME_CHARACTERS)
            buffer.writeSettings(message.settings)
        }

        fun decode(buffer: PacketBuffer): OpenPresetEditorPacket {
            val id = buffer.func_179253_g()
            val name =
                buffer.func_150789_c(ZombieAiPreset.MAX_NAME_CHARACTERS)
            // Settings are read without normalizing, so the strict check in init sees exactly what
            // was sent.
            val message = OpenPresetEditorPacket(
                id,
                name,
                readUnnormalizedSettings(buffer)
            )
            // Runs after construction, so a bad name or bad settings fail before this
            // trailing-byte check is reached.
            require(buffer.readableBytes() == 0) {
                "Trailing data in server preset editor packet"
            }
            return message
        }

        @Suppress("DEPRECATION")
        fun handle(
            message: OpenPresetEditorPacket,
            contextSupplier: Supplier<NetworkEvent.Context>
        ) {
            val context = contextSupplier.get()
            context.enqueueWork {
                ClientPresetHandler.openServerPresetEditor(
                    message.id,
                    message.name,
                    message.settings
                )
            }
            context.packetHandled = true
        }
    }
}
