// Stand-in for Forge 1.16's PacketBuffer: older name of the current buffer stand-in that the payload codecs use.
package net.minecraft.network

typealias PacketBuffer = RegistryFriendlyByteBuf
