// Stand-in for Minecraft's GuiEventListener (written from this project's callers; not the real class).
package net.minecraft.client.gui.components.events

/** Something on a screen that takes input and can hold the focus. */
interface GuiEventListener {
    var isFocused: Boolean
}
