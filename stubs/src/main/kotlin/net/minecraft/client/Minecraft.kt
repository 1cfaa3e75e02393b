// Stand-in for Minecraft's Minecraft client class (written from this project's callers; not the real class).
package net.minecraft.client

import java.io.File
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.Gui
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.multiplayer.ClientPacketListener
import net.minecraft.client.player.LocalPlayer

/** The client: its folder, the open screen, the chat, the player and the link to the server. */
class Minecraft(val gameDirectory: File, private val singleplayer: Boolean) {
    var screen: Screen? = null
        private set
    val font = Font()
    val gui = Gui()
    var player: LocalPlayer? = null
    var connection: ClientPacketListener? = null

    /** Size of the scaled window the screens are laid out in. */
    var guiWidth = 640
    var guiHeight = 360

    /** Told of every screen change (the stand-in game prints it). */
    var screenListener: ((Screen?) -> Unit)? = null

    fun hasSingleplayerServer(): Boolean = singleplayer

    /** Opens [screen] (or none), sizes it to the window and runs its init, as the game does. */
    fun setScreen(screen: Screen?) {
        this.screen = screen
        screen?.init(this, guiWidth, guiHeight)
        screenListener?.invoke(screen)
    }

    companion object {
        /** The running client, set by the stand-in game when it starts one. */
        @Volatile
        @JvmStatic
        var current: Minecraft? = null

        @JvmStatic
        fun getInstance(): Minecraft = current ?: error("No client is running")

        // Older name used by the other-version files
        @JvmStatic
        fun func_71410_x(): Minecraft = getInstance()
    }

    // Older names used by the other-version files
    val field_71462_r: Screen? get() = screen
    val field_71456_v: Gui get() = gui
    val field_71412_D: File get() = gameDirectory
    val field_71439_g: LocalPlayer? get() = player
    val field_71466_p: Font get() = font
    fun func_147108_a(screen: Screen?) = setScreen(screen)
}
