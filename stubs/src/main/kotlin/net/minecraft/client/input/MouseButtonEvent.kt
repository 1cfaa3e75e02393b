// Stand-in for Minecraft's MouseButtonEvent (written from this project's callers; not the real class).
package net.minecraft.client.input

/** A mouse button press at a screen position; button 0 is the left one. */
class MouseButtonEvent(val x: Double, val y: Double, val button: Int)
