/*
 * Limits preset downloads and uploads with a sliding 60-second window. For each direction it keeps
 * one timestamp queue per player and one shared queue. A request passes only if both queues are
 * under their limits, and then it is recorded in both. Methods synchronize on the object, so
 * callers on different threads see consistent queues.
 */
package evrelia.mods.configurablezombieai.preset

import java.util.ArrayDeque
import java.util.UUID

object PresetRateLimiter {
    @Synchronized
    fun tryAcquire(
        direction: Direction,
        player: UUID,
        playerLimit: Int,
        totalLimit: Int,
        now: Long = System.currentTimeMillis()
    ): Boolean {
        val playerQueue = perPlayer.getOrPut(direction to player) { ArrayDeque() }
        val totalQueue = totals.getOrPut(direction) { ArrayDeque() }
        purge(playerQueue, now)
        purge(totalQueue, now)
        // Example: with playerLimit 3 and times 0, 10000 and 20000, a call at 59999 is refused. At
        // 60000 the first time is purged and the call passes. Refused calls are not recorded.
        if (playerQueue.size >= playerLimit || totalQueue.size >= totalLimit) return false
        playerQueue.addLast(now)
        totalQueue.addLast(now)
        return true
    }

    @JvmStatic
    @Synchronized
    fun clear() {
        perPlayer.clear()
        totals.clear()
    }

    private fun purge(queue: ArrayDeque<Long>, now: Long) {
        // Only the head is checked, which relies on times being added in non-decreasing order. An
        // entry exactly WINDOW_MILLIS old is removed.
        while (queue.isNotEmpty() && now - queue.first >= WINDOW_MILLIS) queue.removeFirst()
    }

    enum class Direction { DOWNLOAD, UPLOAD }

    private const val WINDOW_MILLIS = 60_000L
    private val perPlayer = mutableMapOf<Pair<Direction, UUID>, ArrayDeque<Long>>()
    private val totals = mutableMapOf<Direction, ArrayDeque<Long>>()
}
