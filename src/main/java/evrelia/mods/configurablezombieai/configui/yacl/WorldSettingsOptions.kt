package evrelia.mods.configurablezombieai.configui.yacl

import dev.isxander.yacl3.api.Option
import evrelia.mods.configurablezombieai.config.ZombieAiSettings

/**
 * Builds one YACL option per ZombieAiSettings field, all bound to the same draft. Reset defaults
 * come from ZombieAiSettings.DEFAULT, not from the values the draft started with.
 */
internal class WorldSettingsOptions(private val draft: WorldSettingsDraft) {
    val modEnabled: Option<Boolean> =
        YaclOptionFactory.boolean(
            name = "Mod enabled",
            description = "Master switch for every Configurable Zombie AI behavior in this world.",
            defaultValue = ZombieAiSettings.DEFAULT.modEnabled,
            getter = { draft.modEnabled },
            setter = { draft.modEnabled = it },
        )

    val ignoreLineOfSight: Option<Boolean> =
        YaclOptionFactory.boolean(
            name = "Ignore line of sight",
            description = "Allow zombies to acquire and continue tracking otherwise valid targets through walls.",
            defaultValue = ZombieAiSettings.DEFAULT.ignoreLineOfSight,
            getter = { draft.ignoreLineOfSight },
            setter = { draft.ignoreLineOfSight = it },
        )

    val disableZombieDespawn: Option<Boolean> =
        YaclOptionFactory.boolean(
            name = "Prevent zombie despawning",
            description = "Prevent ordinary zombies from despawning through vanilla distance rules.",
            defaultValue = ZombieAiSettings.DEFAULT.disableZombieDespawn,
            getter = { draft.disableZombieDespawn },
            setter = { draft.disableZombieDespawn = it },
        )

    /**
     * The minimum of 1.0 keeps the follow range above zero; the same value also caps the
     * line-of-sight override.
     */
    val viewDistance: Option<Double> =
        YaclOptionFactory.double(
            name = "View distance (blocks)",
            description = "Sets zombie follow range and the maximum range used by the line-of-sight override.",
            defaultValue = ZombieAiSettings.DEFAULT.viewDistance,
            getter = { draft.viewDistance },
            setter = { draft.viewDistance = it },
            minimum = 1.0,
            maximum = 4096.0,
        )

    /**
     * Per the description, 0 admits only candidates at the closest distance. With 8, a closest
     * target at 10 blocks admits candidates up to 18 blocks away.
     */
    val acquisitionDistanceVariability: Option<Double> =
        YaclOptionFactory.double(
            name = "Distance variability (blocks)",
            description = "Candidates this many blocks farther away than the closest target may enter the initial selection pool.",
            defaultValue = ZombieAiSettings.DEFAULT.acquisitionDistanceVariability,
            getter = { draft.acquisitionDistanceVariability },
            setter = { draft.acquisitionDistanceVariability = it },
            minimum = 0.0,
            maximum = 4096.0,
        )

    /**
     * Stored as a percent from 0 to 100, not as a 0..1 fraction.
     */
    val acquisitionClosestChancePercent: Option<Double> =
        YaclOptionFactory.double(
            name = "Guarantee closest chance (%)",
            description = "Chance that acquisition selects among the closest candidates instead of the wider variability pool.",
            defaultValue = ZombieAiSettings.DEFAULT.acquisitionClosestChancePercent,
            getter = { draft.acquisitionClosestChancePercent },
            setter = { draft.acquisitionClosestChancePercent = it },
            minimum = 0.0,
            maximum = 100.0,
        )

    val switchEnabled: Option<Boolean> =
        YaclOptionFactory.boolean(
            name = "Target switching enabled",
            description = "Periodically let zombies reconsider targets within the current target family.",
            defaultValue = ZombieAiSettings.DEFAULT.switchEnabled,
            getter = { draft.switchEnabled },
            setter = { draft.switchEnabled = it },
        )

    /**
     * At 20 ticks per second, the maximum of 12,000 ticks is 10 minutes, and the minimum of 1
     * means a decision every tick.
     */
    val switchIntervalTicks: Option<Int> =
        YaclOptionFactory.integer(
            name = "Switch interval (ticks)",
            description = "Number of ticks between target-switching decisions.",
            defaultValue = ZombieAiSettings.DEFAULT.switchIntervalTicks,
            getter = { draft.switchIntervalTicks },
            setter = { draft.switchIntervalTicks = it },
            minimum = 1,
            maximum = 12_000,
        )

    val switchSearchRadius: Option<Double> =
        YaclOptionFactory.double(
            name = "Switch search radius (blocks)",
            description = "Radius searched for alternative targets during a switching decision.",
            defaultValue = ZombieAiSettings.DEFAULT.switchSearchRadius,
            getter = { draft.switchSearchRadius },
            setter = { draft.switchSearchRadius = it },
            minimum = 1.0,
            maximum = 4096.0,
        )

    /**
     * The three bias options share one symmetric range, -20 to 20, so flipping a value's sign
     * keeps it in range.
     */
    val switchTargetBias: Option<Double> =
        YaclOptionFactory.double(
            name = "Absolute proximity bias",
            description = "Positive values favor nearer candidates; negative values favor farther candidates.",
            defaultValue = ZombieAiSettings.DEFAULT.switchTargetBias,
            getter = { draft.switchTargetBias },
            setter = { draft.switchTargetBias = it },
            minimum = -20.0,
            maximum = 20.0,
        )

    val switchCurrentTargetBias: Option<Double> =
        YaclOptionFactory.double(
            name = "Current-target stickiness",
            description = "Positive values reward keeping the current target; negative values encourage switching.",
            defaultValue = ZombieAiSettings.DEFAULT.switchCurrentTargetBias,
            getter = { draft.switchCurrentTargetBias },
            setter = { draft.switchCurrentTargetBias = it },
            minimum = -20.0,
            maximum = 20.0,
        )

    val switchCloserThanCurrentBias: Option<Double> =
        YaclOptionFactory.double(
            name = "Relative improvement bias",
            description = "Positive values reward candidates closer than the current target.",
            defaultValue = ZombieAiSettings.DEFAULT.switchCloserThanCurrentBias,
            getter = { draft.switchCloserThanCurrentBias },
            setter = { draft.switchCloserThanCurrentBias = it },
            minimum = -20.0,
            maximum = 20.0,
        )

    /**
     * These lists only decide which category shows each option. An option left out of every list
     * is not shown, though pendingSettings still reads all twelve directly.
     */
    val general: List<Option<*>> = listOf(modEnabled, ignoreLineOfSight, disableZombieDespawn, viewDistance)
    val acquisition: List<Option<*>> = listOf(acquisitionDistanceVariability, acquisitionClosestChancePercent)
    val switching: List<Option<*>> = listOf(
        switchEnabled,
        switchIntervalTicks,
        switchSearchRadius,
        switchTargetBias,
        switchCurrentTargetBias,
        switchCloserThanCurrentBias,
    )

    /**
     * Reads pending values, so the result includes edits not yet applied to the draft. Arguments
     * are positional and several share a type, so the order must match the ZombieAiSettings
     * constructor; a swapped pair of Doubles still compiles.
     */
    fun pendingSettings(): ZombieAiSettings = ZombieAiSettings(
        modEnabled.pendingValue(),
        ignoreLineOfSight.pendingValue(),
        disableZombieDespawn.pendingValue(),
        viewDistance.pendingValue(),
        acquisitionDistanceVariability.pendingValue(),
        acquisitionClosestChancePercent.pendingValue(),
        switchEnabled.pendingValue(),
        switchIntervalTicks.pendingValue(),
        switchSearchRadius.pendingValue(),
        switchTargetBias.pendingValue(),
        switchCurrentTargetBias.pendingValue(),
        switchCloserThanCurrentBias.pendingValue(),
    )

    /**
     * Loads a whole settings set into the screen as pending values. The draft changes only when
     * the options are applied, as with a manual edit.
     */
    fun request(settings: ZombieAiSettings) {
        modEnabled.requestSet(settings.modEnabled)
        ignoreLineOfSight.requestSet(settings.ignoreLineOfSight)
        disableZombieDespawn.requestSet(settings.disableZombieDespawn)
        viewDistance.requestSet(settings.viewDistance)
        acquisitionDistanceVariability.requestSet(settings.acquisitionDistanceVariability)
        acquisitionClosestChancePercent.requestSet(settings.acquisitionClosestChancePercent)
        switchEnabled.requestSet(settings.switchEnabled)
        switchIntervalTicks.requestSet(settings.switchIntervalTicks)
        switchSearchRadius.requestSet(settings.switchSearchRadius)
        switchTargetBias.requestSet(settings.switchTargetBias)
        switchCurrentTargetBias.requestSet(settings.switchCurrentTargetBias)
        switchCloserThanCurrentBias.requestSet(settings.switchCloserThanCurrentBias)
    }
}
