/*
 * Holds one world's current Zombie AI settings, a newest-first history of the settings that each
 * change displaced, and one separately kept protected snapshot, and saves all three in the
 * overworld's saved data. Every change goes through applyChange, which normalizes the new
 * settings, records the outgoing ones and marks the data dirty so the game writes it.
 * restoreSnapshot looks an entry up and sends its settings back through the same path. The
 * companion caches the instance per server, creates new data from the new-world defaults, and
 * converts settings to and from NBT, refusing stored values that normalization would alter.
 */
package evrelia.mods.configurablezombieai.config

import java.util.UUID
import java.util.Optional
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.saveddata.SavedData

/**
 * The world's server-authoritative Zombie AI settings, kept in the overworld's saved data with the
 * history of displaced settings and the protected "snapshot before last override".
 */
class ZombieAiSavedData private constructor(
    private var settings: ZombieAiSettings,
    private val history: MutableList<WorldSettingsSnapshot>,
    private var protected: WorldSettingsSnapshot?,
) : SavedData() {
    fun snapshot(): ZombieAiSettings = settings

    /** The protected snapshot first, then the history, newest first; at most 1001 entries. */
    fun snapshots(): List<WorldSettingsSnapshot> = (listOfNotNull(protected) + history).distinctBy { it.id }

    fun protectedSnapshot(): WorldSettingsSnapshot? = protected

    /** Returns false when the settings are already these; otherwise the displaced ones enter history. */
    @Synchronized
    fun applyChange(settings: ZombieAiSettings, actor: String, source: String, snapshotId: UUID? = null): Boolean {
        // The comparison uses the normalized form, so the stored settings are always normalized
        // ones.
        val next = settings.normalized()
        if (next == this.settings) return false
        // The outgoing settings are captured before the field changes. A caller-given id names
        // that history entry; otherwise a random id is used.
        remember(capture(snapshotId ?: UUID.randomUUID(), actor, source))
        this.settings = next
        // Without setDirty the game would not write the change on its next save.
        setDirty()
        return true
    }

    /** Keeps the current settings in the one protected slot, replacing the previous one. */
    @Synchronized
    fun captureProtectedSnapshot(actor: String, source: String): WorldSettingsSnapshot {
        // Unlike applyChange, this leaves the current settings and the history untouched. It
        // records the settings even when an equal snapshot already exists.
        val snapshot = capture(UUID.randomUUID(), actor, source)
        protected = snapshot
        setDirty()
        return snapshot
    }

    @Synchronized
    fun restoreSnapshot(id: UUID, actor: String, source: String): RestoreResult {
        // The protected snapshot and the history are both searched. The settings that a restore
        // replaces enter history under a new id, so they can be restored later.
        val snapshot = snapshots().firstOrNull { it.id == id } ?: return RestoreResult.NOT_FOUND
        // Restoring settings equal to the current ones changes nothing and records nothing.
        return if (applyChange(snapshot.settings, actor, source)) RestoreResult.RESTORED else RestoreResult.ALREADY_APPLIED
    }

    override fun save(tag: CompoundTag): CompoundTag = tag.apply {
        put("settings", writeSettingsTag(settings))
        // History is stored in list order, newest first, and load keeps that order.
        put("history", ListTag().apply { history.forEach { add(it.toTag()) } })
        // The key is left out when there is no protected snapshot; load checks for it with
        // contains.
        protected?.let { put("protected", it.toTag()) }
    }

    /**
     * Actor and source pass through the bounded helpers before storage. The timestamp is
     * wall-clock milliseconds.
     */
    private fun capture(id: UUID, actor: String, source: String) = WorldSettingsSnapshot(
        id, System.currentTimeMillis(),
        WorldSettingsSnapshot.boundedActor(actor), WorldSettingsSnapshot.boundedSource(source), settings,
    )

    // With the cap at 0 nothing is kept; at the cap the oldest entry makes room, so lowering the
    // cap never deletes entries by itself.
    private fun remember(snapshot: WorldSettingsSnapshot) {
        val limit = CzaiModConfig.maxWorldSnapshots()
        if (limit <= 0) return
        // Example: with a cap of 3 and three entries, the last (oldest) entry is removed and the
        // new one goes in front, leaving three.
        if (history.size >= limit) history.removeAt(history.size - 1)
        history.add(0, snapshot)
    }

    enum class RestoreResult { RESTORED, ALREADY_APPLIED, NOT_FOUND }

    companion object {
        private const val DATA_NAME = "configurablezombieai"

        @Volatile
        private var cached: Pair<MinecraftServer, ZombieAiSavedData>? = null

        private val FACTORY = SavedData.Factory(
            { ZombieAiSavedData(ZombieAiDefaultConfig.defaultsForNewWorld(), ArrayList(), null) },
            ::load,
        )

        /** One set of settings per world, kept in the overworld and cached until the server stops. */
        @JvmStatic
        fun get(level: ServerLevel): ZombieAiSavedData? {
            val server = level.server
            cached?.takeIf { it.first === server }?.let { return it.second }
            // Whichever dimension asks, the data comes from the overworld, so all dimensions share
            // one set of settings. computeIfAbsent uses FACTORY's first function for a new world
            // and load for existing data.
            val data = server.overworld().dataStorage.computeIfAbsent(FACTORY, DATA_NAME)
            cached = server to data
            return data
        }

        @JvmStatic
        fun clearCache() {
            // Dropping the pair makes the next get look the data up again.
            cached = null
        }

        // A malformed stored snapshot is dropped; malformed current settings start from the defaults.
        private fun load(tag: CompoundTag): ZombieAiSavedData {
            val settings = try {
                readSettingsTag(tag.czaiCompound("settings"))
            } catch (e: IllegalArgumentException) {
                ZombieAiDefaultConfig.defaultsForNewWorld()
            }
            val stored = tag.getListOrEmpty("history")
            // Entries that fromTag cannot read are skipped instead of failing the load. The fixed
            // MAX_WORLD_SNAPSHOTS bound applies here, not the configurable cap, so a lower
            // configured cap trims nothing on load.
            val history = stored.indices.mapNotNull { WorldSettingsSnapshot.fromTag(stored.getCompoundOrEmpty(it)) }
                .take(CzaiModConfig.MAX_WORLD_SNAPSHOTS)
            // An unreadable protected snapshot becomes null, the same as having none.
            val protected = if (tag.contains("protected")) WorldSettingsSnapshot.fromTag(tag.czaiCompound("protected")) else null
            return ZombieAiSavedData(settings, history.toMutableList(), protected)
        }

        /**
         * These NBT keys are camelCase and differ from the TOML names used in the audit log.
         * Renaming one makes readSettingsTag reject older saves, and load then falls back to the
         * defaults.
         */
        @JvmStatic
        fun writeSettingsTag(settings: ZombieAiSettings): CompoundTag = CompoundTag().apply {
            putBoolean("enabled", settings.modEnabled)
            putBoolean("ignoreLineOfSight", settings.ignoreLineOfSight)
            putBoolean("disableZombieDespawn", settings.disableZombieDespawn)
            putDouble("viewDistance", settings.viewDistance)
            putDouble("distanceVariability", settings.acquisitionDistanceVariability)
            putDouble("closestChancePercent", settings.acquisitionClosestChancePercent)
            putBoolean("switchEnabled", settings.switchEnabled)
            putInt("switchIntervalTicks", settings.switchIntervalTicks)
            putDouble("switchSearchRadius", settings.switchSearchRadius)
            putDouble("switchTargetBias", settings.switchTargetBias)
            putDouble("switchCurrentTargetBias", settings.switchCurrentTargetBias)
            putDouble("switchCloserThanCurrentBias", settings.switchCloserThanCurrentBias)
        }

        /** A missing, mistyped or out-of-range value throws IllegalArgumentException. */
        @JvmStatic
        fun readSettingsTag(tag: CompoundTag): ZombieAiSettings {
            val value = ZombieAiSettings(
                tag.getBoolean("enabled").required("enabled"),
                tag.getBoolean("ignoreLineOfSight").required("ignoreLineOfSight"),
                tag.getBoolean("disableZombieDespawn").required("disableZombieDespawn"),
                tag.getDouble("viewDistance").required("viewDistance"),
                tag.getDouble("distanceVariability").required("distanceVariability"),
                tag.getDouble("closestChancePercent").required("closestChancePercent"),
                tag.getBoolean("switchEnabled").required("switchEnabled"),
                tag.getInt("switchIntervalTicks").required("switchIntervalTicks"),
                tag.getDouble("switchSearchRadius").required("switchSearchRadius"),
                tag.getDouble("switchTargetBias").required("switchTargetBias"),
                tag.getDouble("switchCurrentTargetBias").required("switchCurrentTargetBias"),
                tag.getDouble("switchCloserThanCurrentBias").required("switchCloserThanCurrentBias"),
            )
            // Stored values that are present but out of range are refused rather than corrected,
            // so load replaces the whole set with the defaults.
            require(value == value.normalized()) { "Stored Zombie AI settings are out of range" }
            return value
        }

        /**
         * Turns an empty Optional from the NBT getters into the exception that load catches.
         */
        private fun <T> Optional<T>.required(key: String): T =
            orElseThrow { IllegalArgumentException("Missing or invalid stored value $key") }
    }
}
