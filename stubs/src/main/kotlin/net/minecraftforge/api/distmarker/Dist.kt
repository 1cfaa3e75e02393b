// Stand-in for Forge's Dist and OnlyIn (written from this project's callers; not the real classes).
package net.minecraftforge.api.distmarker

/** The side a class is meant for. */
enum class Dist { CLIENT, DEDICATED_SERVER }

/** Marks a class as belonging to one side only; the stand-in game keeps it as a plain marker. */
@Retention(AnnotationRetention.RUNTIME)
annotation class OnlyIn(val value: Dist)
