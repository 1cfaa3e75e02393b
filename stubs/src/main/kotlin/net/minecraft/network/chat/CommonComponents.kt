// Stand-in for Minecraft's CommonComponents (written from this project's callers; not the real class).
package net.minecraft.network.chat

/** Shared button labels. */
object CommonComponents {
    @JvmField val GUI_OK: Component = Component.literal("OK")
    @JvmField val GUI_CANCEL: Component = Component.literal("Cancel")
    @JvmField val GUI_BACK: Component = Component.literal("Back")
}
