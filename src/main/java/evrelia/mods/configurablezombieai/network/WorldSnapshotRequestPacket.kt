/*
 * Lets a client ask the server to resend the world snapshot list, or to restore one snapshot by
 * id. The packet holds only an action ordinal and a UUID. The id is written for LIST as well, but
 * only RESTORE uses it. handle queues applyAuthorized on the work queue, which checks the player
 * against REQUIRED_PERMISSION_LEVEL and loads ZombieAiSavedData before acting. Every path that
 * obtains the saved data ends by sending a fresh list back, so the client's view follows the
 * world's state.
 */
package evrelia.mods.configurablezombieai.network

import java.util.UUID
import java.util.function.Supplier

import net.minecraft.entity.player.ServerPlayerEntity
import net.minecraft.network.PacketBuffer
import net.minecraft.util.Util
import net.minecraft.util.text.StringTextComponent
import net.minecraft.util.text.TextFormatting
import net.minecraftforge.fml.network.NetworkEvent

import evrelia.mods.configurablezombieai.config.CzaiModConfig
import evrelia.mods.configurablezombieai.config.SettingsChangeLogger
import evrelia.mods.configurablezombieai.config.ZombieAiSavedData
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.runtime.ZombieAiRuntime

/** Client request to list the world snapshots or restore one of them. */
class WorldSnapshotRequestPacket(
    val action: WorldSnapshotAction,
    val snapshotId: UUID
) {
    companion object {
        private const val REQUIRED_PERMISSION_LEVEL = 2

        fun encode(message: WorldSnapshotRequestPacket, buffer: PacketBuffer) {
            buffer.func_150787_b(message.action.ordinal)
            buffer.func_179252_a(message.snapshotId)
        }

        fun decode(buffer: PacketBuffer): WorldSnapshotRequestPacket {
            val packet = WorldSnapshotRequestPacket(
                WorldSnapshotAction.entries.getOrNull(buffer.func_150792_a()) ?: throw IllegalArgumentException("Unknown world snapshot action"),
                buffer.func_179253_g()
            )
            require(buffer.readableBytes() == 0) { "Trailing data in world snapshot request" }
            return packet
        }

        fun handle(message: WorldSnapshotRequestPacket, contextSupplier: Supplier<NetworkEvent.Context>) {
            val context = contextSupplier.get()
            val player = context.sender
            // Requests without a sending player are dropped, although they are still marked
            // handled.
            if (player != null) {
                context.enqueueWork { applyAuthorized(player, message) }
            }
            context.packetHandled = true
        }

        private fun applyAuthorized(
            player: ServerPlayerEntity,
            message: WorldSnapshotRequestPacket
        ) {
            // This check runs inside the queued work, so it reflects the player's permission when
            // the request is applied, not when the packet arrived.
            if (!player.func_211513_k(REQUIRED_PERMISSION_LEVEL)) {
                send(player, "You no longer have permission to view or restore CZAI snapshots.", false)
                return
            }
            // If ZombieAiSavedData.get returns null, the request ends with a red message and no
            // list is sent.
            val data = ZombieAiSavedData.get(player.field_70170_p) ?: run {
                send(player, "Could not access this world's CZAI snapshot history.", false)
                return
            }
            when (message.action) {
                WorldSnapshotAction.LIST ->
                    ZombieAiNetwork.sendWorldSnapshotList(player, data)

                WorldSnapshotAction.RESTORE -> restore(player, data, message.snapshotId)
            }
        }

        private fun restore(
            player: ServerPlayerEntity,
            data: ZombieAiSavedData,
            id: UUID
        ) {
            // This is captured before restoreSnapshot so that the change log can compare the old
            // settings with the restored ones.
            val before = data.snapshot()
            val source = "world snapshot restore $id"
            val actor = player.func_146103_bH().name
            // Each of the three results sends a message and then the current list, so the client
            // refreshes even when nothing changed.
            when (data.restoreSnapshot(id, actor, source)) {
                ZombieAiSavedData.RestoreResult.RESTORED -> {
                    // The runtime is notified only in this branch, when the settings were actually
                    // replaced.
                    ZombieAiRuntime.onSettingsChanged(player.field_71133_b)
                    SettingsChangeLogger.logWorldChange(actor, source, before, data.snapshot())
                    // The note depends on whether CzaiModConfig.maxWorldSnapshots() is above zero.
                    // At 0, the message says snapshot history is disabled.
                    val snapshotNote = if (CzaiModConfig.maxWorldSnapshots() > 0) {
                        "Restored the selected CZAI snapshot. The displaced settings were added to history."
                    } else {
                        "Restored the selected CZAI snapshot. Snapshot history is currently disabled."
                    }
                    send(player, snapshotNote, true)
                    ZombieAiNetwork.sendWorldSnapshotList(player, data)
                }

                ZombieAiSavedData.RestoreResult.ALREADY_APPLIED -> {
                    send(player, "That snapshot's settings are already active in this world.", true)
                    ZombieAiNetwork.sendWorldSnapshotList(player, data)
                }

                ZombieAiSavedData.RestoreResult.NOT_FOUND -> {
                    send(player, "That CZAI snapshot no longer exists.", false)
                    ZombieAiNetwork.sendWorldSnapshotList(player, data)
                }
            }
        }

        /**
         * Shows the text to the player in green when success is true and in red otherwise.
         */
        private fun send(
            player: ServerPlayerEntity,
            text: String,
            success: Boolean
        ) {
            player.func_145747_a(
                StringTextComponent(text).func_240699_a_(
                    if (success) TextFormatting.GREEN else TextFormatting.RED
                ),
                Util.field_240973_b_
            )
        }
    }
}
