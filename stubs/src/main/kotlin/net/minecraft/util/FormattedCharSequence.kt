// Stand-in for Minecraft's FormattedCharSequence (written from this project's callers; not the real class).
package net.minecraft.util

import net.minecraft.network.chat.Style

/** One laid-out line of text, ready to draw. */
data class FormattedCharSequence(val text: String, val style: Style = Style.EMPTY)
