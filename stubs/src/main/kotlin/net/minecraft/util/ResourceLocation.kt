// Stand-in for Forge 1.16's ResourceLocation: older name of the current Identifier stand-in.
package net.minecraft.util

import net.minecraft.resources.Identifier

typealias ResourceLocation = Identifier
