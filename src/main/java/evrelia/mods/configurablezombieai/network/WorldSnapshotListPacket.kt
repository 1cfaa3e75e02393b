/*
 * Sends the world's current settings and its snapshot history to the client. The client receives
 * them through ClientSnapshotHandler.receiveList on the context's work queue. On the wire, the
 * layout is the settings, then a count, then each snapshot in list order. decode mirrors this
 * layout and refuses leftover bytes.
 */
package evrelia.mods.configurablezombieai.network

import java.util.function.Supplier

import net.minecraft.network.PacketBuffer
import net.minecraftforge.fml.network.NetworkEvent

import evrelia.mods.configurablezombieai.client.ClientSnapshotHandler
import evrelia.mods.configurablezombieai.config.WorldSettingsSnapshot
import evrelia.mods.configurablezombieai.config.ZombieAiSettings

/** Current world settings and bounded snapshot history. */
class WorldSnapshotListPacket(
    currentSettings: ZombieAiSettings,
    snapshots: List<WorldSettingsSnapshot>
) {
    /**
     * The settings are normalized on every construction, so a decoded packet is normalized again
     * on the receiving side.
     */
    val currentSettings: ZombieAiSettings = currentSettings.normalized()
    /**
     * toList makes a copy, so later changes to the caller's list do not reach the packet.
     */
    val snapshots = snapshots.toList()

    init {
        require(snapshots.size <= 1001) { "Too many world snapshots" }
    }

    companion object {
        fun encode(message: WorldSnapshotListPacket, buffer: PacketBuffer) {
            buffer.writeSettings(message.currentSettings)
            buffer.func_150787_b(message.snapshots.size)
            message.snapshots.forEach { buffer.writeWorldSnapshot(it) }
        }

        fun decode(buffer: PacketBuffer): WorldSnapshotListPacket {
            val current = buffer.readSettings()
            val size = buffer.func_150792_a()
            // The count is checked before any snapshot is read, so a negative or oversized value
            // never drives List(size). The bound of 1001 matches the init limit.
            require(size in 0..1001) { "Invalid world snapshot count" }
            val snapshots = List(size) { buffer.readWorldSnapshot() }
            require(buffer.readableBytes() == 0) { "Trailing data in world snapshot list" }
            return WorldSnapshotListPacket(current, snapshots)
        }

        fun handle(message: WorldSnapshotListPacket, contextSupplier: Supplier<NetworkEvent.Context>) {
            val context = contextSupplier.get()
            context.enqueueWork {
                ClientSnapshotHandler.receiveList(message.currentSettings, message.snapshots)
            }
            context.packetHandled = true
        }
    }
}
