// Stand-in for Minecraft's network Connection (written from this project's callers; not the real class).
package net.minecraft.network

import java.net.SocketAddress

/** One end of a play connection; it only reports the address of the other end (no socket is opened). */
class Connection(val remoteAddress: SocketAddress)
