/*
 * Builds the YACL options for the per-world settings screen and binds each one to a
 * WorldSettingsDraft field through getter and setter lambdas. The draft supplies each option's
 * starting value and receives whatever the screen applies. The twelve options are grouped into
 * three lists. Two helpers move whole settings objects in and out: pendingSettings reads the
 * values currently shown but not yet applied, and request pushes a settings object into those
 * pending values.
 */
package evrelia.mods.configurablezombieai.configui.yacl

import dev.isxander.yacl3.api.Option
import evrelia.mods.configurablezombieai.config.ZombieAiSettings

/**
 * Every option below reads from and writes to this draft, so the draft's fields and these options
 * must cover the same twelve settings.
 */
internal class WorldSettingsOptions(private val draft: WorldSettingsDraft) {
    /**
     * Each option takes its ZombieAiSettings.DEFAULT counterpart as the value it resets to, and
     * its getter and setter touch only the matching draft field.
     */
    val modEnabled: Option<Boolean> =
        YaclOptionFactory.boolean(
            name = "Mod enabled",
            descriptionText = "Master switch for every Configurable Zombie AI behavior in this world.",
            default = ZombieAiSettings.DEFAULT.modEnabled,
            getter = { draft.modEnabled },
            setter = { draft.modEnabled = it },
        )

    val ignoreLineOfSight: Option<Boolean> =
        YaclOptionFactory.boolean(
            name = "Ignore line of sight",
            descriptionText = "Allow zombies to acquire and continue tracking otherwise valid targets through walls.",
            default = ZombieAiSettings.DEFAULT.ignoreLineOfSight,
            getter = { draft.ignoreLineOfSight },
            setter = { draft.ignoreLineOfSight = it },
        )

    val disableZombieDespawn: Option<Boolean> =
        YaclOptionFactory.boolean(
            name = "Prevent zombie despawning",
            descriptionText = "Prevent ordinary zombies from despawning through vanilla distance rules.",
            default = ZombieAiSettings.DEFAULT.disableZombieDespawn,
            getter = { draft.disableZombieDespawn },
            setter = { draft.disableZombieDespawn = it },
        )

    /**
     * viewDistance and switchSearchRadius share the MIN_DISTANCE to MAX_DISTANCE bounds, which are
     * handed to YaclOptionFactory to enforce.
     */
    val viewDistance: Option<Double> =
        YaclOptionFactory.double(
            name = "View distance (blocks)",
            descriptionText = "Sets zombie follow range and the maximum range used by the line-of-sight override.",
            default = ZombieAiSettings.DEFAULT.viewDistance,
            getter = { draft.viewDistance },
            setter = { draft.viewDistance = it },
            min = ZombieAiSettings.MIN_DISTANCE,
            max = ZombieAiSettings.MAX_DISTANCE,
        )

    /**
     * Unlike viewDistance, this option has a lower bound of 0.0, so zero variability is allowed.
     * By the description, if the closest target is 10 blocks away and the variability is 4,
     * candidates up to 14 blocks away can join the pool.
     */
    val acquisitionDistanceVariability: Option<Double> =
        YaclOptionFactory.double(
            name = "Distance variability (blocks)",
            descriptionText = "Candidates this many blocks farther away than the closest target may enter the initial selection pool.",
            default = ZombieAiSettings.DEFAULT.acquisitionDistanceVariability,
            getter = { draft.acquisitionDistanceVariability },
            setter = { draft.acquisitionDistanceVariability = it },
            min = 0.0,
            max = ZombieAiSettings.MAX_DISTANCE,
        )

    /**
     * The bounds of 0.0 to 100.0 make this a percentage rather than a fraction, so 50.0 means one
     * chance in two.
     */
    val acquisitionClosestChancePercent: Option<Double> =
        YaclOptionFactory.double(
            name = "Guarantee closest chance (%)",
            descriptionText = "Chance that acquisition selects among the closest candidates instead of the wider variability pool.",
            default = ZombieAiSettings.DEFAULT.acquisitionClosestChancePercent,
            getter = { draft.acquisitionClosestChancePercent },
            setter = { draft.acquisitionClosestChancePercent = it },
            min = 0.0,
            max = 100.0,
        )

    val switchEnabled: Option<Boolean> =
        YaclOptionFactory.boolean(
            name = "Target switching enabled",
            descriptionText = "Periodically let zombies reconsider targets within the current target family.",
            default = ZombieAiSettings.DEFAULT.switchEnabled,
            getter = { draft.switchEnabled },
            setter = { draft.switchEnabled = it },
        )

    /**
     * This is the only integer option, so it goes through YaclOptionFactory.integer. Its bounds
     * come from the switch-interval constants rather than the distance ones.
     */
    val switchIntervalTicks: Option<Int> =
        YaclOptionFactory.integer(
            name = "Switch interval (ticks)",
            descriptionText = "Number of ticks between target-switching decisions.",
            default = ZombieAiSettings.DEFAULT.switchIntervalTicks,
            getter = { draft.switchIntervalTicks },
            setter = { draft.switchIntervalTicks = it },
            min = ZombieAiSettings.MIN_SWITCH_INTERVAL,
            max = ZombieAiSettings.MAX_SWITCH_INTERVAL,
        )

    val switchSearchRadius: Option<Double> =
        YaclOptionFactory.double(
            name = "Switch search radius (blocks)",
            descriptionText = "Radius searched for alternative targets during a switching decision.",
            default = ZombieAiSettings.DEFAULT.switchSearchRadius,
            getter = { draft.switchSearchRadius },
            setter = { draft.switchSearchRadius = it },
            min = ZombieAiSettings.MIN_DISTANCE,
            max = ZombieAiSettings.MAX_DISTANCE,
        )

    /**
     * The three bias options share the MIN_BIAS to MAX_BIAS bounds.
     */
    val switchTargetBias: Option<Double> =
        YaclOptionFactory.double(
            name = "Absolute proximity bias",
            descriptionText = "Positive values favor nearer candidates; negative values favor farther candidates.",
            default = ZombieAiSettings.DEFAULT.switchTargetBias,
            getter = { draft.switchTargetBias },
            setter = { draft.switchTargetBias = it },
            min = ZombieAiSettings.MIN_BIAS,
            max = ZombieAiSettings.MAX_BIAS,
        )

    val switchCurrentTargetBias: Option<Double> =
        YaclOptionFactory.double(
            name = "Current-target stickiness",
            descriptionText = "Positive values reward keeping the current target; negative values encourage switching.",
            default = ZombieAiSettings.DEFAULT.switchCurrentTargetBias,
            getter = { draft.switchCurrentTargetBias },
            setter = { draft.switchCurrentTargetBias = it },
            min = ZombieAiSettings.MIN_BIAS,
            max = ZombieAiSettings.MAX_BIAS,
        )

    val switchCloserThanCurrentBias: Option<Double> =
        YaclOptionFactory.double(
            name = "Relative improvement bias",
            descriptionText = "Positive values reward candidates closer than the current target.",
            default = ZombieAiSettings.DEFAULT.switchCloserThanCurrentBias,
            getter = { draft.switchCloserThanCurrentBias },
            setter = { draft.switchCloserThanCurrentBias = it },
            min = ZombieAiSettings.MIN_BIAS,
            max = ZombieAiSettings.MAX_BIAS,
        )

    /**
     * The three lists split the twelve options so that each appears in exactly one (4, 2 and 6). A
     * new option must also be added to one of them to be part of any grouping built from these
     * lists.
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
     * Reads pendingValue, which reflects on-screen edits that have not yet been applied, so the
     * draft is not consulted here. The arguments are positional and must follow ZombieAiSettings's
     * constructor order. Most of them are Double, so swapping two still compiles and silently
     * mixes up the settings.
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
     * requestSet changes only the pending values shown on screen. The draft, and so what the
     * getters report, stays unchanged until the options are applied.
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
