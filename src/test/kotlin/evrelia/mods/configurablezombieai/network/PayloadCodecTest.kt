/*
 * Encodes each network payload into a fresh buffer and decodes it back. The result has to compare
 * equal, and every written byte has to be read. A second test alters one encoded value to check
 * that decoding rejects out-of-range settings.
 */
package evrelia.mods.configurablezombieai.network

import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import evrelia.mods.configurablezombieai.config.WorldSettingsSnapshot
import evrelia.mods.configurablezombieai.config.ZombieAiSettings

class PayloadCodecTest {
    private fun <T> roundTrip(codec: StreamCodec<RegistryFriendlyByteBuf, T>, value: T): T {
        val buffer = RegistryFriendlyByteBuf()
        codec.encode(buffer, value)
        val read = codec.decode(buffer)
        // Catches a decoder that reads fewer bytes than the encoder wrote.
        assertEquals(0, buffer.readableBytes())
        return read
    }

    @Test
    fun payloadsSurviveTheWire() {
        val settings = ZombieAiSettings.DEFAULT.copy(viewDistance = 48.0, switchIntervalTicks = 60)
        val snapshot = WorldSettingsSnapshot(UUID.randomUUID(), 1_000L, "Steve", "command", settings)
        val action = PresetActionPayload(PresetAction.entries.last(), UUID.randomUUID(), "Hordes", settings)
        assertEquals(action, roundTrip(PresetActionPayload.CODEC, action))
        val list = WorldSnapshotListPayload(ZombieAiSettings.DEFAULT, listOf(snapshot))
        assertEquals(list, roundTrip(WorldSnapshotListPayload.CODEC, list))
        assertEquals(RestoreSnapshotPayload, roundTrip(RestoreSnapshotPayload.CODEC, RestoreSnapshotPayload))
    }

    @Test
    fun settingsOutOfRangeAreRejected() {
        val buffer = RegistryFriendlyByteBuf()
        SaveSettingsPayload.CODEC.encode(buffer, SaveSettingsPayload(ZombieAiSettings.DEFAULT))
        // Writes 5000.0 as a double at byte offset 3 of the encoded bytes. Decoding then has to
        // throw IllegalArgumentException instead of returning settings.
        buffer.source.setDouble(3, 5000.0)
        assertThrows(IllegalArgumentException::class.java) { SaveSettingsPayload.CODEC.decode(buffer) }
    }
}
