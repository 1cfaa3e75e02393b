/*
 * Handles an editor action that a client sends to the server with a full settings set. Decode
 * reads the action id and then the settings, in the order encode writes them. Handle queues work
 * on the server thread only when a sending player exists, and it marks the packet handled either
 * way. That work rechecks permission. For APPLY_TO_WORLD it applies the settings to the world's
 * saved data, notifies the runtime, logs before and after snapshots, and replies to the player in
 * chat.
 */
package evrelia.mods.configurablezombieai.network

import java.util.function.Supplier

import net.minecraft.entity.player.ServerPlayerEntity
import net.minecraft.network.PacketBuffer
import net.minecraft.util.Util
import net.minecraft.util.text.StringTextComponent
import net.minecraft.util.text.TextFormatting
import net.minecraftforge.fml.network.NetworkEvent

import evrelia.mods.configurablezombieai.config.SettingsChangeLogger
import evrelia.mods.configurablezombieai.config.ZombieAiSavedData
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.runtime.ZombieAiRuntime

internal class ConfigActionPacket(
    action: ConfigAction,
    settings: ZombieAiSettings
) {
    val action: ConfigAction
    val settings: ZombieAiSettings

    /**
     * Unlike ClientConfigActionPacket, this packet accepts any action here. The settings are still
     * normalized before they are stored.
     */
    init {
        this.action = action
        this.settings = settings.normalized()
    }

    companion object {
        /**
         * Level needed to change settings. It is tested inside the queued work, so a player who
         * loses the level while the packet waits is refused.
         */
        private const val REQUIRED_PERMISSION_LEVEL = 2

        fun encode(message: ConfigActionPacket, buffer: PacketBuffer) {
            buffer.func_150787_b(message.action.ordinal)
            buffer.writeSettings(message.settings)
        }

        fun decode(buffer: PacketBuffer): ConfigActionPacket =
            ConfigActionPacket(
                ConfigAction.fromNetworkId(buffer.func_150792_a()),
                buffer.readSettings()
            )

        @Suppress("DEPRECATION")
        fun handle(
            message: ConfigActionPacket,
            contextSupplier: Supplier<NetworkEvent.Context>
        ) {
            val context = contextSupplier.get()
            val sender = context.sender
            // With no sending player there is nobody to check or reply to. The packet is dropped
            // but still marked handled below.
            if (sender != null) {
                context.enqueueWork {
                    applyAuthorized(sender, message)
                }
            }
            context.packetHandled = true
        }

        @Suppress("DEPRECATION")
        private fun applyAuthorized(
            player: ServerPlayerEntity,
            message: ConfigActionPacket
        ) {
            // Permission is checked again on the server thread before applying.
            if (!player.func_211513_k(REQUIRED_PERMISSION_LEVEL)) {
                send(
                    player,
                    "You no longer have permission to edit " +
                        "Configurable Zombie AI.",
                    false
                )
                return
            }

            when (message.action) {
                ConfigAction.APPLY_TO_WORLD -> {
                    val data = ZombieAiSavedData.get(player.field_70170_p)
                    // The saved-data lookup can return null. In that case the player gets a red
                    // message and nothing is changed.
                    if (data == null) {
                        send(
                            player,
                            "Could not access this world's " +
                                "Configurable Zombie AI settings.",
                            false
                        )
                        return
                    }
                    // The snapshot must come before applyChange. Otherwise the log entry would
                    // compare the new settings with themselves.
                    val before = data.snapshot()
                    val settings = message.settings
                    val name = player.func_146103_bH().name
                    // Only a true result from applyChange leads to the runtime update, the log
                    // entry and the success message. A false result just tells the player the
                    // world already uses these settings.
                    if (data.applyChange(settings, name, "in-game GUI")) {
                        ZombieAiRuntime.onSettingsChanged(
                            player.field_71133_b
                        )
                        SettingsChangeLogger.logWorldChange(
                            name,
                            "in-game GUI",
                            before,
                            data.snapshot()
                        )
                        send(
                            player,
                            "Saved Configurable Zombie AI settings to " +
                                "the current world.",
                            true
                        )
                    } else {
                        send(
                            player,
                            "The current world already uses those " +
                                "Configurable Zombie AI settings.",
                            true
                        )
                    }
                }

                // Exports are not performed on the server. The current protocol has no server
                // round trip for them: the editor exports on the client itself.
                ConfigAction.EXPORT_LOCAL_COPY -> Unit
            }
        }

        @Suppress("DEPRECATION")
        private fun send(
            player: ServerPlayerEntity,
            text: String,
            success: Boolean
        ) {
            // Replies in chat, coloured green when success is true and red when it is false.
            player.func_145747_a(
                StringTextComponent(text).func_240699_a_(
                    if (success) {
                        TextFormatting.GREEN
                    } else {
                        TextFormatting.RED
                    }
                ),
                Util.field_240973_b_
            )
        }
    }
}
