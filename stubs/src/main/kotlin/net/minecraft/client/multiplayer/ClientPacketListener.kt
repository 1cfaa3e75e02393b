// Stand-in for Minecraft's ClientPacketListener (written from this project's callers; not the real class).
package net.minecraft.client.multiplayer

import net.minecraft.network.Connection

/** The client's side of the play connection. */
class ClientPacketListener(val connection: Connection)
