// Stand-in for Minecraft's LocalPlayer (written from this project's callers; not the real class).
package net.minecraft.client.player

import net.minecraft.network.chat.Component

/** The player the client controls, as far as the client side needs it: its name. */
class LocalPlayer(val name: Component) {
    // Older name used by the other-version files: the profile, with the id an offline player gets from its name
    fun func_146103_bH(): net.minecraft.server.players.NameAndId =
        net.minecraft.server.players.NameAndId(java.util.UUID.nameUUIDFromBytes("OfflinePlayer:${name.string}".toByteArray()), name.string)
}
