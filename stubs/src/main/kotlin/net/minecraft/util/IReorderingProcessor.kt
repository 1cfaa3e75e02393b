// Stand-in for Forge 1.16's IReorderingProcessor: older name of the current FormattedCharSequence stand-in.
package net.minecraft.util

typealias IReorderingProcessor = FormattedCharSequence
