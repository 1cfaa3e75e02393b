/*
 * Summons entities at given x positions, advances time with `tick N`, and reads each entity's
 * follow range, target and persistence from its `entities` line. Most tests disable despawning
 * first so that the summoned zombies stay for the checks.
 */
package evrelia.mods.configurablezombieai.server

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The runtime as the game runs it: through the applied mixins and the entity-load hook. */
class ZombieRuntimeTest {
    @Test
    fun settingsReachZombiesOnLoadAndAfterChanges() {
        val game = GameConsole()
        game.run("/czai set view_distance 40")
        val zombie = game.summon("zombie", 5)
        // A zombie summoned after the change takes the view distance as its follow range when it
        // loads, and later changes reach it within the following ticks.
        assertContains(game.entity(zombie), "follow_range=40 ")
        game.run("/czai set view_distance 48")
        game.run("/czai set disable_zombie_despawn true")
        game.run("tick 20")
        assertContains(game.entity(zombie), "follow_range=48 target=#1 Player persistent=yes")
    }

    @Test
    fun acquisitionPicksNearestOrWithinThePool() {
        val game = GameConsole()
        game.run("czai set disable_zombie_despawn true")
        val near = game.summon("villager", 1010)
        val pool = game.summon("villager", 1015)
        game.summon("villager", 1030)
        val first = game.summon("zombie", 1000)
        game.run("tick 1")
        assertEquals("#$near villager", game.targetOf(first))
        game.run("czai set acquisition_closest_chance_percent 0")
        game.run("czai set acquisition_distance_variability 8")
        // Villagers are 10, 15 and 30 blocks away. With closest chance 0 and variability 8, the
        // pool holds the villagers within 8 blocks of the nearest one: 15 is in and 30 is out. The
        // 30 zombies are expected to hit both pool members.
        val zombies = (1..30).map { game.summon("zombie", 1000) }
        game.run("tick 1")
        val targets = zombies.map(game::targetOf).toSet()
        assertEquals(setOf("#$near villager", "#$pool villager"), targets)
    }

    @Test
    fun wallBlocksAcquisitionUnlessLineOfSightIsIgnored() {
        val game = GameConsole()
        game.run("czai set disable_zombie_despawn true")
        val villager = game.summon("villager", 2010)
        // This block at 2005 stands between the zombie at 2000 and the villager at 2010.
        game.run("setblock 2005 1 0")
        val zombie = game.summon("zombie", 2000)
        game.run("tick 5")
        assertEquals("none", game.targetOf(zombie))
        game.run("czai set ignore_line_of_sight true")
        game.run("tick 1")
        assertEquals("#$villager villager", game.targetOf(zombie))
    }

    @Test
    fun switchingFollowsStickinessAndImprovementWithinTheFamily() {
        val game = GameConsole()
        for (line in listOf("disable_zombie_despawn true", "switch_enabled true", "switch_interval_ticks 1", "switch_current_target_bias 20")) {
            game.run("czai set $line")
        }
        val far = game.summon("villager", 3010)
        val zombie = game.summon("zombie", 3000)
        game.run("tick 1")
        val closer = game.summon("villager", 3003)
        // The villager at 3 blocks and Alex at 1 block appear after the zombie has locked onto the
        // villager at 10. The current-target bias of 20 keeps the zombie on that far villager.
        game.run("summon player 3001 0 0 Alex")
        game.run("tick 40")
        assertEquals("#$far villager", game.targetOf(zombie))
        game.run("czai set switch_current_target_bias 0")
        game.run("czai set switch_closer_than_current_bias 20")
        game.run("tick 40")
        // With the closer-than-current bias instead, the zombie switches to the villager at 3
        // blocks and not to Alex, who is nearer.
        assertEquals("#$closer villager", game.targetOf(zombie))
        // No switch to a target beyond the view distance, which the game would drop again.
        for (line in listOf("view_distance 10", "switch_search_radius 30", "switch_target_bias -10", "switch_closer_than_current_bias 0")) {
            game.run("czai set $line")
        }
        val near = game.summon("villager", 4008)
        game.summon("villager", 4020)
        val stuck = game.summon("zombie", 4000)
        // The villager at 20 blocks lies beyond the view distance of 10, so on each of three ticks
        // the zombie has to keep the one at 8.
        repeat(3) {
            game.run("tick 1")
            assertEquals("#$near villager", game.targetOf(stuck))
        }
    }

    @Test
    fun nothingHappensWithTheModDisabled() {
        val game = GameConsole()
        val zombie = game.summon("zombie", 5)
        game.run("czai set view_distance 60")
        game.run("czai disable")
        game.run("tick 20")
        // With the mod disabled, zombies keep the game's follow range of 35 instead of the set 60.
        // This holds both for zombies already loaded and for ones loaded while the mod is
        // disabled.
        assertContains(game.entity(zombie), "follow_range=35 target=none")
        val other = game.summon("zombie", 4)
        game.run("tick 1")
        assertTrue(game.entity(other).contains("follow_range=35 target=none"))
    }
}
