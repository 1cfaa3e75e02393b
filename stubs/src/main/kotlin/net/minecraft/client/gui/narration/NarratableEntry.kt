// Stand-in for Minecraft's NarratableEntry (written from this project's callers; not the real class).
package net.minecraft.client.gui.narration

/** Something the narrator can read out. */
interface NarratableEntry
