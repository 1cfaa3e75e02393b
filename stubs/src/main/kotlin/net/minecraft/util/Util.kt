// Stand-in for Forge 1.16's Util (written from this project's callers; not the real class).
package net.minecraft.util

import java.util.UUID

object Util {
    /** The all-zero UUID, sent as the sender of system messages. */
    @JvmField val field_240973_b_: UUID = UUID(0L, 0L)
}
