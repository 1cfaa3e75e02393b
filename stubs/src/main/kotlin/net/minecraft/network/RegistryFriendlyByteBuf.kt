// Stand-in for Minecraft's RegistryFriendlyByteBuf (written from this project's callers; not the real class).
package net.minecraft.network

import io.netty.buffer.ByteBuf
import io.netty.buffer.Unpooled

/** The packet buffer that play payloads are encoded into. */
open class RegistryFriendlyByteBuf(source: ByteBuf = Unpooled.buffer()) : FriendlyByteBuf(source)
