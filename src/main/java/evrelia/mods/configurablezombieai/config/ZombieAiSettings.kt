/*
 * Holds one immutable snapshot of the zombie AI options and turns arbitrary values into usable
 * ones. normalized() swaps NaN or infinite doubles for the matching DEFAULT value, then clamps
 * every numeric field into the companion's ranges, and it leaves the boolean flags untouched.
 */
package evrelia.mods.configurablezombieai.config

import kotlin.jvm.JvmField

data class ZombieAiSettings(
    val modEnabled: Boolean,
    val ignoreLineOfSight: Boolean,
    val disableZombieDespawn: Boolean,
    val viewDistance: Double,
    val acquisitionDistanceVariability: Double,
    val acquisitionClosestChancePercent: Double,
    val switchEnabled: Boolean,
    val switchIntervalTicks: Int,
    val switchSearchRadius: Double,
    val switchTargetBias: Double,
    val switchCurrentTargetBias: Double,
    val switchCloserThanCurrentBias: Double,
) {
    /**
     * finiteOr must run before coerceIn, because NaN compares false against both bounds and would
     * pass through the clamp unchanged. For example, a viewDistance of NaN or Infinity becomes
     * 35.0, 0.5 becomes 1.0 and 10000.0 becomes 4096.0.
     */
    fun normalized(): ZombieAiSettings = copy(
        viewDistance = viewDistance.finiteOr(DEFAULT.viewDistance).coerceIn(MIN_DISTANCE, MAX_DISTANCE),
        acquisitionDistanceVariability = acquisitionDistanceVariability
            .finiteOr(DEFAULT.acquisitionDistanceVariability)
            .coerceIn(0.0, MAX_DISTANCE),
        acquisitionClosestChancePercent = acquisitionClosestChancePercent
            .finiteOr(DEFAULT.acquisitionClosestChancePercent)
            .coerceIn(0.0, 100.0),
        switchIntervalTicks = switchIntervalTicks.coerceIn(MIN_SWITCH_INTERVAL, MAX_SWITCH_INTERVAL),
        switchSearchRadius = switchSearchRadius.finiteOr(DEFAULT.switchSearchRadius).coerceIn(MIN_DISTANCE, MAX_DISTANCE),
        switchTargetBias = switchTargetBias.finiteOr(DEFAULT.switchTargetBias).coerceIn(MIN_BIAS, MAX_BIAS),
        switchCurrentTargetBias = switchCurrentTargetBias.finiteOr(DEFAULT.switchCurrentTargetBias).coerceIn(MIN_BIAS, MAX_BIAS),
        switchCloserThanCurrentBias = switchCloserThanCurrentBias
            .finiteOr(DEFAULT.switchCloserThanCurrentBias)
            .coerceIn(MIN_BIAS, MAX_BIAS),
    )

    companion object {
        const val MIN_DISTANCE = 1.0
        const val MAX_DISTANCE = 4096.0
        const val MIN_SWITCH_INTERVAL = 1
        const val MAX_SWITCH_INTERVAL = 12000
        const val MIN_BIAS = -20.0
        const val MAX_BIAS = 20.0

        // NaN and both infinities fail isFinite, so each of them takes the fallback.
        private fun Double.finiteOr(fallback: Double): Double = if (this.isFinite()) this else fallback

        // JvmField exposes this as a plain static field to Java. Every value already lies inside
        // its range, so normalizing DEFAULT leaves it unchanged.
        @JvmField
        val DEFAULT = ZombieAiSettings(
            modEnabled = true,
            ignoreLineOfSight = false,
            disableZombieDespawn = false,
            viewDistance = 35.0,
            acquisitionDistanceVariability = 0.0,
            acquisitionClosestChancePercent = 100.0,
            switchEnabled = false,
            switchIntervalTicks = 40,
            switchSearchRadius = 16.0,
            switchTargetBias = 0.0,
            switchCurrentTargetBias = 1.0,
            switchCloserThanCurrentBias = 1.5,
        )
    }
}
