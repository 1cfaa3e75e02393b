// Stand-in for Minecraft's RandomSource (written from this project's callers; not the real class).
package net.minecraft.util

import java.util.Random

interface RandomSource {
    fun nextInt(bound: Int): Int
    fun nextDouble(): Double

    companion object {
        @JvmStatic
        fun create(seed: Long): RandomSource = object : RandomSource {
            private val random = Random(seed)
            override fun nextInt(bound: Int): Int = random.nextInt(bound)
            override fun nextDouble(): Double = random.nextDouble()
        }
    }
}
