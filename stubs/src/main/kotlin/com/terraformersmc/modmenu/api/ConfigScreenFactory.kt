// Stand-in for Mod Menu's ConfigScreenFactory (written from this project's callers; not the real class).
package com.terraformersmc.modmenu.api

import net.minecraft.client.gui.screens.Screen

/** Builds a mod's config screen over [parent]. */
fun interface ConfigScreenFactory<S : Screen> {
    fun create(parent: Screen?): S
}
