/*
 * Holds a mutable working copy of a ZombieAiSettings, one field per setting, which the
 * world-settings options read from and write their applied values back to.
 */
package evrelia.mods.configurablezombieai.configui.yacl

import evrelia.mods.configurablezombieai.config.ZombieAiSettings

/**
 * The constructor copies each field once, so later changes to the source settings do not appear
 * here, and edits here leave the source object untouched.
 */
internal class WorldSettingsDraft(settings: ZombieAiSettings) {
    var modEnabled = settings.modEnabled
    var ignoreLineOfSight = settings.ignoreLineOfSight
    var disableZombieDespawn = settings.disableZombieDespawn
    var viewDistance = settings.viewDistance
    var acquisitionDistanceVariability = settings.acquisitionDistanceVariability
    var acquisitionClosestChancePercent = settings.acquisitionClosestChancePercent
    var switchEnabled = settings.switchEnabled
    var switchIntervalTicks = settings.switchIntervalTicks
    var switchSearchRadius = settings.switchSearchRadius
    var switchTargetBias = settings.switchTargetBias
    var switchCurrentTargetBias = settings.switchCurrentTargetBias
    var switchCloserThanCurrentBias = settings.switchCloserThanCurrentBias
}
