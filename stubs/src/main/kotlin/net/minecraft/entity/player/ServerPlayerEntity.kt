// Stand-in for Forge 1.16's ServerPlayerEntity: older name of the current ServerPlayer stand-in.
package net.minecraft.entity.player

typealias ServerPlayerEntity = net.minecraft.server.level.ServerPlayer
