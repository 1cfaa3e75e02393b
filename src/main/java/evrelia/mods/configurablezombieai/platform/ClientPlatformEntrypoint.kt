/*
 * Fabric client entrypoint whose only startup work is registering the client networking.
 */
package evrelia.mods.configurablezombieai.platform

import net.fabricmc.api.ClientModInitializer

import evrelia.mods.configurablezombieai.network.ClientNetwork

object ClientPlatformEntrypoint : ClientModInitializer {
    override fun onInitializeClient() {
        ClientNetwork.initializeFabric()
    }
}
