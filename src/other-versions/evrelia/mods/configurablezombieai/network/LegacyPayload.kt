/*
 * Contract for a packet that names its type and serializes itself.
 */
package evrelia.mods.configurablezombieai.network

import net.minecraft.class_2540
import net.minecraft.class_2960

internal interface LegacyPayload {
    val type: class_2960
    fun write(buffer: class_2540)
}
