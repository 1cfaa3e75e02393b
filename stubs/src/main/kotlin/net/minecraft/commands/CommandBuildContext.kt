// Stand-in for Minecraft's CommandBuildContext (written from this project's callers; not the real class).
package net.minecraft.commands

/** Registry access for argument types; the stand-in game passes none. */
interface CommandBuildContext
