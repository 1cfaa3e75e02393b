// Stand-in for Minecraft's NameAndId (written from this project's callers; not the real class).
package net.minecraft.server.players

import java.util.UUID

data class NameAndId(val id: UUID, val name: String)
