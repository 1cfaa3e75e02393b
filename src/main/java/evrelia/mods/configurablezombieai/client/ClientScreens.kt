/*
 * Wraps reading and replacing the client's open screen; both setters call setScreen identically.
 */
package evrelia.mods.configurablezombieai.client

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.Screen

fun Minecraft.czaiCurrentScreen(): Screen? = screen

fun Minecraft.czaiSetScreen(screen: Screen?) {
    setScreen(screen)
}

fun Minecraft.czaiSetScreenAndShow(screen: Screen) {
    setScreen(screen)
}
