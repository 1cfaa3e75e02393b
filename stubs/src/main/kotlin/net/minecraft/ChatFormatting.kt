// Stand-in for Minecraft's ChatFormatting (written from this project's callers; not the real class).
package net.minecraft

/** Colours and styles the project uses; [code] is the legacy formatting character, [rgb] the colour. */
enum class ChatFormatting(val code: Char, val rgb: Int?) {
    DARK_GRAY('8', 0x555555),
    GRAY('7', 0xAAAAAA),
    AQUA('b', 0x55FFFF),
    GREEN('a', 0x55FF55),
    RED('c', 0xFF5555),
    YELLOW('e', 0xFFFF55),
    GOLD('6', 0xFFAA00),
    WHITE('f', 0xFFFFFF),
    BOLD('l', null);

    val isColor: Boolean get() = rgb != null
}
