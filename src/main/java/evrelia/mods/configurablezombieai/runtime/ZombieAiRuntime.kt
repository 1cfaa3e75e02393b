package evrelia.mods.configurablezombieai.runtime

import java.util.WeakHashMap
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.monster.zombie.Zombie
import net.minecraft.world.entity.npc.Villager
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.AABB
import evrelia.mods.configurablezombieai.config.ZombieAiSavedData
import evrelia.mods.configurablezombieai.config.ZombieAiSettings

/**
 * Applies the settings of a zombie's own world to it, on the server only. Called on entity load,
 * every 20 ticks and at the end of each tick (ZombieTickMixin), and after every stored change.
 */
object ZombieAiRuntime {
    /** The follow range each zombie had before the mod changed it, restored when the mod is switched off. */
    private val gameFollowRange = WeakHashMap<Zombie, Double>()

    /** The entity kinds zombies attack; a switch stays within the family of the current target. */
    private val families = listOf(Player::class.java, Villager::class.java)

    @JvmStatic
    fun applyCurrentSettings(zombie: Zombie) {
        val settings = settingsOf(zombie) ?: return
        val followRange = zombie.getAttribute(Attributes.FOLLOW_RANGE) ?: return
        if (!settings.modEnabled) {
            // Left to the game's own values.
            gameFollowRange.remove(zombie)?.let { followRange.baseValue = it }
            return
        }
        gameFollowRange.getOrPut(zombie) { followRange.baseValue }
        followRange.baseValue = settings.viewDistance
        if (settings.disableZombieDespawn) {
            zombie.setPersistenceRequired()
        }
    }

    /** Returns a new target for the zombie, or null to keep the current one. */
    @JvmStatic
    fun selectSwitchTarget(zombie: Zombie): LivingEntity? {
        val settings = settingsOf(zombie) ?: return null
        if (!settings.modEnabled) return null
        val level = zombie.level() as ServerLevel
        val current = zombie.target
        if (current == null || !current.isAlive()) return acquire(zombie, level, settings)
        if (!settings.switchEnabled || zombie.tickCount % settings.switchIntervalTicks != 0) return null
        return switchTarget(zombie, level, settings, current)
    }

    @JvmStatic
    fun onSettingsChanged(server: MinecraftServer) {
        for (level in server.allLevels) {
            level.allEntities.filterIsInstance<Zombie>().forEach(::applyCurrentSettings)
        }
    }

    /**
     * Picks among the closest candidates with the closest-chance percent, else among the pool of
     * candidates at most the distance variability farther than the closest one.
     */
    private fun acquire(zombie: Zombie, level: ServerLevel, settings: ZombieAiSettings): LivingEntity? {
        val candidates = candidates(zombie, level, settings, settings.viewDistance)
        if (candidates.isEmpty()) return null
        val closest = candidates.minOf { zombie.distanceTo(it) }
        val choices = if (level.random.nextDouble() * 100.0 < settings.acquisitionClosestChancePercent) {
            candidates.filter { zombie.distanceTo(it) <= closest }
        } else {
            candidates.filter { zombie.distanceTo(it) <= closest + settings.acquisitionDistanceVariability }
        }
        return choices[level.random.nextInt(choices.size)]
    }

    /**
     * Scores the current target and every other one of its family within the search radius; the
     * best score wins, the current target keeps ties and ties among the others are drawn at random.
     */
    private fun switchTarget(zombie: Zombie, level: ServerLevel, settings: ZombieAiSettings, current: LivingEntity): LivingEntity? {
        val family = families.firstOrNull { it.isInstance(current) } ?: return null
        val radius = settings.switchSearchRadius
        val currentDistance = zombie.distanceTo(current)
        val others = candidates(zombie, level, settings, radius).filter { family.isInstance(it) && it !== current }
        if (others.isEmpty()) return null
        fun score(candidate: LivingEntity): Double {
            val distance = zombie.distanceTo(candidate)
            var score = settings.switchTargetBias * (1.0 - distance / radius)
            if (candidate === current) score += settings.switchCurrentTargetBias
            if (distance < currentDistance) score += settings.switchCloserThanCurrentBias * (currentDistance - distance) / radius
            return score
        }
        val scores = others.associateWith(::score)
        val best = scores.values.max()
        if (best <= score(current)) return null
        val winners = scores.filterValues { it == best }.keys.toList()
        return winners[level.random.nextInt(winners.size)]
    }

    /**
     * Living targets a zombie attacks within [range] and the view distance, seen by line of sight
     * unless it is ignored.
     */
    private fun candidates(zombie: Zombie, level: ServerLevel, settings: ZombieAiSettings, range: Double): List<LivingEntity> =
        level.getEntitiesOfClass(LivingEntity::class.java, AABB(zombie.position(), zombie.position()).inflate(range))
            .filter { candidate ->
                val distance = zombie.distanceTo(candidate)
                candidate.isAlive() && families.any { it.isInstance(candidate) } && distance <= range &&
                    distance <= settings.viewDistance && (settings.ignoreLineOfSight || zombie.hasLineOfSight(candidate))
            }

    /** The settings of the zombie's world; null on the client side or without saved data. */
    private fun settingsOf(zombie: Zombie): ZombieAiSettings? {
        val level = zombie.level() as? ServerLevel ?: return null
        return ZombieAiSavedData.get(level)?.snapshot()
    }
}
