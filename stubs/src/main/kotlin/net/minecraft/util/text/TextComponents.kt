// Stand-in for Forge 1.16's text classes: older names of the current chat stand-ins (written from this project's callers).
package net.minecraft.util.text

typealias ITextComponent = net.minecraft.network.chat.Component
typealias StringTextComponent = net.minecraft.network.chat.MutableComponent
/** No lang file is loaded, so a translated text shows its key, as the game does for a missing key. */
typealias TranslationTextComponent = net.minecraft.network.chat.MutableComponent
typealias Style = net.minecraft.network.chat.Style
typealias TextFormatting = net.minecraft.ChatFormatting
