/*
 * Holds the common-config defaults that new worlds start from, as a ForgeConfigSpec with general,
 * target_acquisition and target_switching sections. Profile builds the spec once through Values
 * and converts between its entries and ZombieAiSettings, normalizing in both directions. Reads
 * work as soon as the spec exists. saveDefaults only succeeds after track has been handed the
 * ModConfig built from SPEC, because saving goes through that object.
 */
package evrelia.mods.configurablezombieai.config

import net.minecraftforge.common.ForgeConfigSpec
import net.minecraftforge.fml.config.ModConfig

/**
 * Common-config defaults copied into newly created worlds.
 */
object ZombieAiDefaultConfigs {
    private val profile = Profile()
    @JvmField val SPEC: ForgeConfigSpec = profile.spec
    @Volatile private var config: ModConfig? = null

    @JvmStatic
    fun track(config: ModConfig) {
        // Checks the spec by identity, so configs for other specs are ignored and a later matching
        // one replaces the earlier one.
        if (config.spec === SPEC) ZombieAiDefaultConfigs.config = config
    }

    /**
     * Both accessors read the live entries on every call, cache nothing, and return the same
     * normalized settings.
     */
    @JvmStatic fun defaultsForNewWorld(): ZombieAiSettings = profile.read()

    @JvmStatic fun defaults(): ZombieAiSettings = profile.read()
    @JvmStatic fun saveDefaults(settings: ZombieAiSettings): Boolean {
        // Without a tracked config nothing is written and false is returned. Otherwise the values
        // are set before save, so the file gets the new ones.
        val loaded = config ?: return false
        profile.write(settings)
        loaded.save()
        return true
    }

    private class Profile {
        private val values: Values
        val spec: ForgeConfigSpec

        /**
         * Values registers every entry first, since build makes the spec from what the builder
         * holds at that point.
         */
        init {
            val builder = ForgeConfigSpec.Builder()
            values = Values(builder)
            spec = builder.build()
        }

        /**
         * Arguments are positional, so their order must match the ZombieAiSettings constructor;
         * normalized() also runs on values just read from the file.
         */
        fun read(): ZombieAiSettings = ZombieAiSettings(
            values.modEnabled.get(), values.ignoreLineOfSight.get(), values.disableZombieDespawn.get(),
            values.viewDistance.get(), values.acquisitionDistanceVariability.get(),
            values.acquisitionClosestChancePercent.get(), values.switchEnabled.get(),
            values.switchIntervalTicks.get(), values.switchSearchRadius.get(),
            values.switchTargetBias.get(), values.switchCurrentTargetBias.get(),
            values.switchCloserThanCurrentBias.get()
        ).normalized()

        fun write(settings: ZombieAiSettings) {
            // Only the normalized copy is stored, never the raw argument.
            val normalized = settings.normalized()
            values.modEnabled.set(normalized.modEnabled)
            values.ignoreLineOfSight.set(normalized.ignoreLineOfSight)
            values.disableZombieDespawn.set(normalized.disableZombieDespawn)
            values.viewDistance.set(normalized.viewDistance)
            values.acquisitionDistanceVariability.set(normalized.acquisitionDistanceVariability)
            values.acquisitionClosestChancePercent.set(normalized.acquisitionClosestChancePercent)
            values.switchEnabled.set(normalized.switchEnabled)
            values.switchIntervalTicks.set(normalized.switchIntervalTicks)
            values.switchSearchRadius.set(normalized.switchSearchRadius)
            values.switchTargetBias.set(normalized.switchTargetBias)
            values.switchCurrentTargetBias.set(normalized.switchCurrentTargetBias)
            values.switchCloserThanCurrentBias.set(normalized.switchCloserThanCurrentBias)
        }
    }

    /**
     * Declares every entry with its key, range and a default taken from ZombieAiSettings.DEFAULT.
     * Push and pop group the entries into TOML sections, so the same key can repeat in different
     * sections.
     */
    private class Values(builder: ForgeConfigSpec.Builder) {
        val modEnabled: ForgeConfigSpec.BooleanValue
        val ignoreLineOfSight: ForgeConfigSpec.BooleanValue
        val disableZombieDespawn: ForgeConfigSpec.BooleanValue
        val viewDistance: ForgeConfigSpec.DoubleValue
        val acquisitionDistanceVariability: ForgeConfigSpec.DoubleValue
        val acquisitionClosestChancePercent: ForgeConfigSpec.DoubleValue
        val switchEnabled: ForgeConfigSpec.BooleanValue
        val switchIntervalTicks: ForgeConfigSpec.IntValue
        val switchSearchRadius: ForgeConfigSpec.DoubleValue
        val switchTargetBias: ForgeConfigSpec.DoubleValue
        val switchCurrentTargetBias: ForgeConfigSpec.DoubleValue
        val switchCloserThanCurrentBias: ForgeConfigSpec.DoubleValue

        init {
            val defaults = ZombieAiSettings.DEFAULT
            builder.comment(
                "Defaults copied into newly created worlds.",
                "Existing worlds retain their own server-authoritative saved-data values."
            ).push("general")
            modEnabled = builder.comment("Enable Configurable Zombie AI.")
                .define("enabled", defaults.modEnabled)
            ignoreLineOfSight = builder.comment("Let zombies acquire and track valid targets through walls.")
                .define("ignore_line_of_sight", defaults.ignoreLineOfSight)
            disableZombieDespawn = builder.comment("Prevent ordinary zombie despawning.")
                .define("disable_zombie_despawn", defaults.disableZombieDespawn)
            viewDistance = builder.comment("Zombie follow/view distance in blocks.")
                .defineInRange("view_distance", defaults.viewDistance, ZombieAiSettings.MIN_DISTANCE, ZombieAiSettings.MAX_DISTANCE)
            // Each push is closed by a pop; a missing one would nest the following sections inside
            // the previous one.
            builder.pop()

            builder.push("target_acquisition")
            // The lower bound here is 0, not MIN_DISTANCE as for the view distance and search
            // radius.
            acquisitionDistanceVariability = builder.comment("How much farther than the closest candidate may enter the initial target pool.")
                .defineInRange("distance_variability", defaults.acquisitionDistanceVariability, 0.0, ZombieAiSettings.MAX_DISTANCE)
            acquisitionClosestChancePercent = builder.comment("Percent chance that initial acquisition guarantees a closest candidate.")
                .defineInRange("closest_chance_percent", defaults.acquisitionClosestChancePercent, 0.0, 100.0)
            builder.pop()

            builder.push("target_switching")
            // The key enabled also appears under general; the section path keeps the two apart.
            switchEnabled = builder.comment("Allow periodic same-family target switching.")
                .define("enabled", defaults.switchEnabled)
            switchIntervalTicks = builder.comment("Ticks between switching decisions.")
                .defineInRange("interval_ticks", defaults.switchIntervalTicks, ZombieAiSettings.MIN_SWITCH_INTERVAL, ZombieAiSettings.MAX_SWITCH_INTERVAL)
            switchSearchRadius = builder.comment("Search radius for alternative targets.")
                .defineInRange("search_radius", defaults.switchSearchRadius, ZombieAiSettings.MIN_DISTANCE, ZombieAiSettings.MAX_DISTANCE)
            switchTargetBias = bias(builder, "proximity_bias", defaults.switchTargetBias)
            switchCurrentTargetBias = bias(builder, "current_target_bias", defaults.switchCurrentTargetBias)
            switchCloserThanCurrentBias = bias(builder, "closer_than_current_target_bias", defaults.switchCloserThanCurrentBias)
            builder.pop()
        }

        /**
         * All three bias entries share the MIN_BIAS..MAX_BIAS range and, unlike the other entries,
         * carry no comment.
         */
        private fun bias(builder: ForgeConfigSpec.Builder, name: String, defaultValue: Double): ForgeConfigSpec.DoubleValue =
            builder.defineInRange(name, defaultValue, ZombieAiSettings.MIN_BIAS, ZombieAiSettings.MAX_BIAS)
    }
}
