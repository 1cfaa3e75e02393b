/*
 * Carries a client's preset action to the server, together with the preset's id, name and
 * settings. encode writes the action ordinal, the id, the name (bounded by
 * ZombieAiPreset.MAX_NAME_CHARACTERS) and then the settings, and decode reads them back in that
 * order. decode also rejects unknown action ordinals and leftover bytes. Every construction,
 * including the one inside decode, must pass the name and settings checks, so handle only receives
 * values that passed them. handle queues the work on the network context and passes a
 * PresetActionPayload to PresetServerActions.
 */
package evrelia.mods.configurablezombieai.network

import java.util.UUID
import java.util.function.Supplier

import net.minecraft.entity.player.ServerPlayerEntity
import net.minecraft.network.PacketBuffer
import net.minecraftforge.fml.network.NetworkEvent

import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.preset.PresetServerActions
import evrelia.mods.configurablezombieai.preset.ZombieAiPreset
import evrelia.mods.configurablezombieai.preset.ZombieAiPresetStore

/**
 * A request for a preset action, carrying the preset's id, name and settings.
 */
class PresetRequestPacket(
    val action: PresetAction,
    val presetId: UUID,
    val name: String,
    val settings: ZombieAiSettings
) {
    /**
     * Throws IllegalArgumentException if the name or the settings fail their check. Inside decode,
     * this refuses the packet before handle ever runs.
     */
    init {
        require(ZombieAiPreset.isValidName(name) && ZombieAiPresetStore.isStrictlyValid(settings)) {
            "Invalid preset request"
        }
    }

    companion object {
        fun encode(message: PresetRequestPacket, buffer: PacketBuffer) {
            buffer.func_150787_b(message.action.ordinal)
            buffer.func_179252_a(message.presetId)
            buffer.func_211400_a(message.name, ZombieAiPreset.MAX_NAME_CHARACTERS)
            buffer.writeSettings(message.settings)
        }

        fun decode(buffer: PacketBuffer): PresetRequestPacket {
            // Settings come from readUnnormalizedSettings rather than readSettings. The init check
            // then applies ZombieAiPresetStore.isStrictlyValid to exactly what that returns.
            val packet = PresetRequestPacket(
                action = PresetAction.entries.getOrNull(buffer.func_150792_a()) ?: throw IllegalArgumentException("Unknown preset action"),
                presetId = buffer.func_179253_g(),
                name = buffer.func_150789_c(ZombieAiPreset.MAX_NAME_CHARACTERS),
                settings = readUnnormalizedSettings(buffer)
            )
            // A byte left after the settings means the layout did not match encode, so the packet
            // is refused.
            require(buffer.readableBytes() == 0) { "Trailing data in preset request" }
            return packet
        }

        fun handle(message: PresetRequestPacket, contextSupplier: Supplier<NetworkEvent.Context>) {
            val context = contextSupplier.get()
            val player = context.sender
            // When there is no sending player, nothing is queued, but the packet is still marked
            // handled.
            if (player != null) {
                context.enqueueWork {
                    PresetServerActions.handle(
                        player, PresetActionPayload(message.action, message.presetId, message.name, message.settings)
                    )
                }
            }
            context.packetHandled = true
        }
    }
}
