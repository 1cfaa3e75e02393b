// Stand-in for Mod Menu's ModMenuApi (written from this project's callers; not the real class).
package com.terraformersmc.modmenu.api

/** The `modmenu` entry point of a mod: it supplies the factory behind the mod's config button. */
interface ModMenuApi {
    fun getModConfigScreenFactory(): ConfigScreenFactory<*>
}
