/*
 * Keeps zombie AI presets as one binary file each, named by UUID, in a presets folder under the
 * platform config directory, with a Trash subfolder for removed ones. Every change goes through
 * find or list, which read files through readSafely and decode, and then through write, which
 * encodes the preset and replaces its file. The current format appends a SHA-256 checksum to the
 * encoded body, and a file whose checksum does not match still loads but with its history fields
 * blanked. Older unchecksummed files are rewritten in the current format the first time they are
 * read. Each change ends with an audit entry through SettingsChangeLogger.
 */
package evrelia.mods.configurablezombieai.preset

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction
import java.nio.charset.StandardCharsets
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.StandardOpenOption
import java.security.MessageDigest
import java.util.UUID
import kotlin.io.path.name
import kotlin.math.abs

import evrelia.mods.configurablezombieai.ConfigurableZombieAI
import evrelia.mods.configurablezombieai.config.CzaiModConfig
import evrelia.mods.configurablezombieai.config.SettingsChangeLogger
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.platform.PlatformPaths

object ZombieAiPresetStore {
    /**
     * Fixed header value at the start of every preset file; version() and decode() both reject a
     * file whose first int differs.
     */
    private const val MAGIC = 0x43_5A_41_49
    private const val LEGACY_VERSION = 1
    private const val VERSION = 2
    /**
     * Both readSafely and decode reject files that are empty or larger than this many bytes,
     * before any parsing.
     */
    private const val MAX_FILE_BYTES = 4096L
    /**
     * Orders outside 0..MAX_STORED_ORDER are rejected when reading and when writing.
     */
    private const val MAX_STORED_ORDER = 1_000_000
    /**
     * Length of a SHA-256 digest, which encode appends to version-2 files and decode strips off
     * again.
     */
    private const val CHECKSUM_BYTES = 32
    private const val EXTENSION = ".czai"

    // Presets already reported as modified outside the mod, so each one is warned about only once.
    private val reportedChecksumMismatches = mutableSetOf<UUID>()

    /**
     * Reads every file in the active or Trash folder, creating the folder if needed, and silently
     * drops files that fail to parse. Ties in order are broken by the UUID string, so the result
     * is deterministic. Any I/O failure yields an empty list. Snapshot presets are included here.
     */
    @JvmStatic
    @Synchronized
    fun list(trashed: Boolean = false): List<ZombieAiPreset> = try {
        val directory = directory(trashed)
        Files.createDirectories(directory)
        Files.list(directory).use { files ->
            files.filter(::isPresetFile)
                .map(::readSafely)
                .filter { it != null }
                .map { it!! }
                .sorted(compareBy<ZombieAiPreset>({ it.order }, { it.id.toString() }))
                .toList()
        }
    } catch (exception: Exception) {
        ConfigurableZombieAI.LOGGER.warn("Could not read CZAI preset directory", exception)
        emptyList()
    }

    /**
     * Same as list but hides snapshots, which is the view every editing method works on.
     */
    @JvmStatic
    @Synchronized
    fun listPresets(trashed: Boolean = false): List<ZombieAiPreset> = list(trashed)
        .filterNot(ZombieAiPreset::snapshotBeforeOverride)

    /**
     * Active presets come first, then trashed ones, and each is flagged by the boolean passed to
     * summary.
     */
    @JvmStatic
    @Synchronized
    fun summaries(): List<ZombieAiPresetSummary> =
        listPresets(false).map { it.summary(false) } + listPresets(true).map { it.summary(true) }

    /**
     * Symlinks and missing files give null rather than being followed, and an unreadable file also
     * gives null through readSafely.
     */
    @JvmStatic
    @Synchronized
    fun find(id: UUID, trashed: Boolean = false): ZombieAiPreset? =
        presetPath(id, trashed).takeIf { Files.isRegularFile(it, LinkOption.NOFOLLOW_LINKS) }?.let(::readSafely)

    @JvmStatic
    @Synchronized
    fun findPreset(id: UUID, trashed: Boolean = false): ZombieAiPreset? =
        find(id, trashed)?.takeUnless(ZombieAiPreset::snapshotBeforeOverride)

    /**
     * Returns null when the input is invalid or when active plus trashed presets (snapshots not
     * counted) already reach the configured maximum. The new preset is ordered after the highest
     * order in the active folder, with creation and edit time equal.
     */
    @JvmStatic
    @Synchronized
    fun create(name: String, settings: ZombieAiSettings, actor: String): ZombieAiPreset? {
        if (!validInput(name, settings, actor)) return null
        if (listPresets(false).size + listPresets(true).size >= CzaiModConfig.maxPresets()) return null
        val timestamp = System.currentTimeMillis()
        val preset = ZombieAiPreset(
            nextId(), name, nextOrder(false), false, settings.normalized(), timestamp, timestamp,
            actor, true
        )
        write(preset, false)
        audit(SettingsChangeLogger.PresetAuditAction.CREATION, actor, preset, "created active preset")
        return preset
    }

    /**
     * Snapshots cannot be renamed, and the audit entry records both the old and the new name.
     */
    @JvmStatic
    @Synchronized
    fun rename(id: UUID, trashed: Boolean, newName: String, actor: String): Boolean {
        if (!ZombieAiPreset.isValidName(newName) || !ZombieAiPreset.isValidEditor(actor)) return false
        val preset = find(id, trashed) ?: return false
        if (preset.snapshotBeforeOverride) return false
        val renamed = preset.copy(name = newName).editedBy(actor)
        write(renamed, trashed)
        audit(SettingsChangeLogger.PresetAuditAction.RENAMING, actor, renamed, "name='${preset.name}'->'$newName'")
        return true
    }

    /**
     * isStrictlyValid requires settings that are already normalized, so callers must pass
     * normalized values or get false. The audit lists each changed value, or a fixed note when
     * nothing differed.
     */
    @JvmStatic
    @Synchronized
    fun updateSettings(id: UUID, trashed: Boolean, settings: ZombieAiSettings, actor: String): Boolean {
        if (!isStrictlyValid(settings) || !ZombieAiPreset.isValidEditor(actor)) return false
        val preset = find(id, trashed) ?: return false
        if (preset.snapshotBeforeOverride) return false
        val updated = preset.copy(settings = settings.normalized()).editedBy(actor)
        write(updated, trashed)
        val changes = SettingsChangeLogger.describeChanges(preset.settings, updated.settings)
            .ifEmpty { listOf("saved without AI value changes") }.joinToString(", ")
        audit(SettingsChangeLogger.PresetAuditAction.EDITING, actor, updated, changes)
        return true
    }

    /**
     * Swaps a preset with its neighbour. Only an offset of -1 or 1 is accepted, and the edge
     * positions cannot move outward. After the swap every preset whose stored order differs from
     * its list index is rewritten, which also closes gaps. For example, with orders [0,1,2] and
     * the last preset moved by -1, the list becomes [a,c,b], so c gets order 1 and b order 2, both
     * with one shared timestamp.
     */
    @JvmStatic
    @Synchronized
    fun move(id: UUID, trashed: Boolean, offset: Int, actor: String): Boolean {
        if (offset !in listOf(-1, 1) || !ZombieAiPreset.isValidEditor(actor)) return false
        val presets = listPresets(trashed).toMutableList()
        val from = presets.indexOfFirst { it.id == id }
        val to = from + offset
        if (from < 0 || to !in presets.indices) return false
        presets.add(to, presets.removeAt(from))
        val timestamp = System.currentTimeMillis()
        presets.forEachIndexed { index, preset ->
            if (preset.order != index) {
                write(preset.copy(order = index).editedBy(actor, timestamp), trashed)
            }
        }
        // from and to are list positions, which can differ from the stored order values when gaps
        // existed.
        presets.find { it.id == id }?.let {
            audit(SettingsChangeLogger.PresetAuditAction.REORDERING, actor, it, "order=$from->$to")
        }
        return true
    }

    /**
     * After the move the preset keeps its old order in Trash, so it is read back, stamped with the
     * actor, and then both folders are renumbered to 0..n-1 in their current sort order.
     */
    @JvmStatic
    @Synchronized
    fun moveToTrash(id: UUID, actor: String): Boolean {
        if (!ZombieAiPreset.isValidEditor(actor)) return false
        val preset = find(id)?.takeUnless(ZombieAiPreset::snapshotBeforeOverride) ?: return false
        val timestamp = System.currentTimeMillis()
        // REPLACE_EXISTING overwrites any Trash file with the same UUID.
        moveFile(id, false, true)
        find(id, true)?.let { write(it.editedBy(actor, timestamp), true) }
        normalizeOrders(false, actor, timestamp)
        normalizeOrders(true, actor, timestamp)
        audit(SettingsChangeLogger.PresetAuditAction.TRASHING, actor, preset, "moved active preset to Trash")
        return true
    }

    /**
     * Mirror of moveToTrash: move the file back, stamp it, then renumber both folders.
     */
    @JvmStatic
    @Synchronized
    fun restore(id: UUID, actor: String): Boolean {
        if (!ZombieAiPreset.isValidEditor(actor)) return false
        val preset = find(id, true)?.takeUnless(ZombieAiPreset::snapshotBeforeOverride) ?: return false
        val timestamp = System.currentTimeMillis()
        moveFile(id, true, false)
        find(id)?.let { write(it.editedBy(actor, timestamp), false) }
        normalizeOrders(false, actor, timestamp)
        normalizeOrders(true, actor, timestamp)
        audit(SettingsChangeLogger.PresetAuditAction.RESTORING, actor, preset, "restored preset from Trash")
        return true
    }

    /**
     * Works only on files in Trash. It returns false when the file has disappeared between find
     * and the delete, and no audit entry is written then.
     */
    @JvmStatic
    @Synchronized
    fun deletePermanently(id: UUID, actor: String): Boolean {
        if (!ZombieAiPreset.isValidEditor(actor)) return false
        val preset = find(id, true)?.takeUnless(ZombieAiPreset::snapshotBeforeOverride) ?: return false
        if (!Files.deleteIfExists(presetPath(id, true))) return false
        audit(
            SettingsChangeLogger.PresetAuditAction.PERMANENT_DELETION, actor, preset,
            "permanently deleted preset from Trash"
        )
        return true
    }

    private fun root(): Path = PlatformPaths.configDirectory().resolve("configurablezombieai/presets")

    private fun directory(trashed: Boolean): Path = if (trashed) root().resolve("Trash") else root()

    private fun presetPath(id: UUID, trashed: Boolean): Path =
        directory(trashed).resolve("$id$EXTENSION")

    /**
     * One above the highest order in the folder, or 0 when it is empty. For example, orders [0,3]
     * give 4.
     */
    private fun nextOrder(trashed: Boolean): Int = (list(trashed).maxOfOrNull { it.order } ?: -1) + 1

    /**
     * Retries until the UUID is unused in both folders, so a later move between them cannot
     * overwrite another preset.
     */
    private fun nextId(): UUID {
        var id: UUID
        do {
            id = UUID.randomUUID()
        } while (Files.exists(presetPath(id, false)) || Files.exists(presetPath(id, true)))
        return id
    }

    /**
     * Compacts orders to 0..n-1 and rewrites only the presets whose order changed. Snapshots are
     * skipped because listPresets hides them.
     */
    private fun normalizeOrders(trashed: Boolean, editor: String, timestamp: Long) {
        listPresets(trashed).forEachIndexed { index, preset ->
            if (preset.order != index) write(preset.copy(order = index).editedBy(editor, timestamp), trashed)
        }
    }

    private fun moveFile(id: UUID, fromTrash: Boolean, toTrash: Boolean) {
        Files.createDirectories(directory(toTrash))
        Files.move(
            presetPath(id, fromTrash), presetPath(id, toTrash), StandardCopyOption.REPLACE_EXISTING
        )
    }

    /**
     * An invalid preset makes require throw, so callers never write a file that decode would
     * reject.
     */
    private fun write(preset: ZombieAiPreset, trashed: Boolean) {
        require(validPreset(preset))
        Files.createDirectories(directory(trashed))
        // The temporary file sits in the target folder, so the rename stays on one file store and
        // can be atomic.
        val temporary = Files.createTempFile(directory(trashed), preset.id.toString(), ".tmp")
        try {
            Files.write(temporary, encode(preset), StandardOpenOption.TRUNCATE_EXISTING)
            try {
                Files.move(
                    temporary, presetPath(preset.id, trashed), StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING
                )
            } catch (exception: AtomicMoveNotSupportedException) {
                Files.move(temporary, presetPath(preset.id, trashed), StandardCopyOption.REPLACE_EXISTING)
            }
        } finally {
            // After a successful move this finds nothing. After a failure it removes the leftover
            // temporary file.
            Files.deleteIfExists(temporary)
        }
    }

    /**
     * Any failure, from size, file name, format or the rewrite, is logged and turns into null, so
     * one bad file never breaks a listing.
     */
    private fun readSafely(path: Path): ZombieAiPreset? = try {
        val size = Files.size(path)
        require(size in 1..MAX_FILE_BYTES)
        // The UUID comes from the file name, and decode requires the UUID stored inside to match
        // it.
        val id = UUID.fromString(path.name.removeSuffix(EXTENSION))
        val bytes = Files.readAllBytes(path)
        val legacy = version(bytes) == LEGACY_VERSION
        val preset = decode(bytes, id)
        // Legacy files are rewritten in the current format.
        if (legacy) write(preset, path.parent == directory(true))
        // A mismatch is warned about once per UUID for the life of the process. A later verified
        // read clears the entry, so a new mismatch warns again.
        if (!preset.checksumVerified && reportedChecksumMismatches.add(id)) {
            ConfigurableZombieAI.LOGGER.warn(
                "CZAI preset {} changed outside the mod; provenance cannot be verified", id
            )
        } else if (preset.checksumVerified) {
            reportedChecksumMismatches.remove(id)
        }
        preset
    } catch (exception: Exception) {
        ConfigurableZombieAI.LOGGER.warn("Ignoring invalid CZAI preset file {}", path, exception)
        null
    }

    /**
     * Writes fields big-endian in a fixed order that decode reads back in the same order. String
     * lengths are UTF-8 byte counts, not character counts: "Ünd" is written as length 4.
     */
    internal fun encode(preset: ZombieAiPreset): ByteArray {
        val output = ByteArrayOutputStream()
        DataOutputStream(output).use {
            val name = preset.name.toByteArray(StandardCharsets.UTF_8)
            val editor = preset.lastEditedBy.toByteArray(StandardCharsets.UTF_8)
            it.writeInt(MAGIC)
            it.writeInt(VERSION)
            it.writeLong(preset.id.mostSignificantBits)
            it.writeLong(preset.id.leastSignificantBits)
            it.writeInt(preset.order)
            it.writeBoolean(preset.snapshotBeforeOverride)
            it.writeInt(name.size)
            it.write(name)
            writeSettings(it, preset.settings)
            it.writeLong(preset.createdAtEpochMillis)
            it.writeLong(preset.lastEditedAtEpochMillis)
            it.writeBoolean(preset.historyVerified)
            it.writeInt(editor.size)
            it.write(editor)
        }
        val body = output.toByteArray()
        // The body is followed by its SHA-256 checksum.
        return body + sha256(body)
    }

    /**
     * Checks the checksum first, then parses the body strictly. A version-2 file shorter than the
     * checksum makes copyOfRange throw, which readSafely turns into a skipped file.
     */
    internal fun decode(bytes: ByteArray, fileId: UUID): ZombieAiPreset {
        require(bytes.size.toLong() in 1..MAX_FILE_BYTES)
        val version = version(bytes)
        val body = if (version == VERSION) bytes.copyOfRange(0, bytes.size - CHECKSUM_BYTES) else bytes
        // Legacy files carry no checksum, so they count as verified. isEqual compares the digests
        // without stopping at the first differing byte.
        val provenanceVerified = version == LEGACY_VERSION ||
            MessageDigest.isEqual(bytes.copyOfRange(bytes.size - CHECKSUM_BYTES, bytes.size), sha256(body))
        DataInputStream(ByteArrayInputStream(body)).use {
            require(it.readInt() == MAGIC)
            require(it.readInt() in LEGACY_VERSION..VERSION)
            val id = UUID(it.readLong(), it.readLong())
            require(id == fileId)
            val order = it.readInt()
            require(order in 0..MAX_STORED_ORDER)
            val snapshot = it.readBoolean()
            val name = readUtf8(it, ZombieAiPreset.MAX_NAME_BYTES)
            require(ZombieAiPreset.isValidName(name))
            val settings = readSettings(it)
            require(isStrictlyValid(settings))
            if (version == LEGACY_VERSION) {
                // Legacy files end right after the settings. Any trailing byte rejects the file.
                require(it.read() == -1)
                return ZombieAiPreset(
                    id, name, order, snapshot, settings,
                    ZombieAiPreset.UNKNOWN_TIMESTAMP, ZombieAiPreset.UNKNOWN_TIMESTAMP, ZombieAiPreset.UNVERIFIED_VALUE, false
                )
            }
            val created = it.readLong()
            val edited = it.readLong()
            val historyVerified = it.readBoolean()
            val editor = readUtf8(it, ZombieAiPreset.MAX_EDITOR_BYTES)
            require(it.read() == -1)
            // When the checksum does not match, the name, order and settings are kept but
            // timestamps and editor are replaced with unknown markers and both verification flags
            // are false. validPreset then refuses to write this object back.
            if (!provenanceVerified) {
                return ZombieAiPreset(
                    id, name, order, snapshot, settings,
                    ZombieAiPreset.UNKNOWN_TIMESTAMP, ZombieAiPreset.UNKNOWN_TIMESTAMP, ZombieAiPreset.UNVERIFIED_VALUE, false, false
                )
            }
            require(ZombieAiPreset.isValidTimestamp(created) && ZombieAiPreset.isValidTimestamp(edited))
            require(ZombieAiPreset.isValidEditor(editor))
            // A preset marked as having verified history must have a positive creation time and an
            // edit time no earlier than it.
            require(!historyVerified || created > 0L && edited >= created)
            return ZombieAiPreset(
                id, name, order, snapshot, settings, created, edited, editor, historyVerified, true
            )
        }
    }

    /**
     * Reads just the two header ints, big-endian like DataOutputStream, so readSafely can detect
     * legacy files before decoding. Fewer than 8 bytes, a wrong magic or an unknown version all
     * throw.
     */
    private fun version(bytes: ByteArray): Int {
        require(bytes.size >= Int.SIZE_BYTES * 2)
        val header = ByteBuffer.wrap(bytes, 0, Int.SIZE_BYTES * 2)
        require(header.int == MAGIC)
        return header.int.also { require(it == LEGACY_VERSION || it == VERSION) }
    }

    /**
     * The length must be 1..maximum, so empty strings are rejected. The REPORT decoder throws on
     * malformed UTF-8 instead of substituting replacement characters.
     */
    private fun readUtf8(input: DataInputStream, maximum: Int): String {
        val length = input.readInt()
        require(length in 1..maximum)
        val bytes = ByteArray(length)
        input.readFully(bytes)
        return StandardCharsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
            .decode(ByteBuffer.wrap(bytes))
            .toString()
    }

    /**
     * The field order here must match readSettings exactly, since the format has no field tags.
     * Values are normalized before writing.
     */
    private fun writeSettings(output: DataOutputStream, value: ZombieAiSettings) = with(value.normalized()) {
        output.writeBoolean(modEnabled)
        output.writeBoolean(ignoreLineOfSight)
        output.writeBoolean(disableZombieDespawn)
        output.writeDouble(viewDistance)
        output.writeDouble(acquisitionDistanceVariability)
        output.writeDouble(acquisitionClosestChancePercent)
        output.writeBoolean(switchEnabled)
        output.writeInt(switchIntervalTicks)
        output.writeDouble(switchSearchRadius)
        output.writeDouble(switchTargetBias)
        output.writeDouble(switchCurrentTargetBias)
        output.writeDouble(switchCloserThanCurrentBias)
    }

    /**
     * Positional constructor arguments read in writeSettings order. Reordering either side
     * silently corrupts every stored preset.
     */
    private fun readSettings(input: DataInputStream): ZombieAiSettings = ZombieAiSettings(
        input.readBoolean(),
        input.readBoolean(),
        input.readBoolean(),
        input.readDouble(),
        input.readDouble(),
        input.readDouble(),
        input.readBoolean(),
        input.readInt(),
        input.readDouble(),
        input.readDouble(),
        input.readDouble(),
        input.readDouble()
    )

    /**
     * A new MessageDigest is taken on each call because instances keep internal state and are not
     * thread-safe.
     */
    private fun sha256(value: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(value)

    private fun audit(
        action: SettingsChangeLogger.PresetAuditAction,
        actor: String,
        preset: ZombieAiPreset,
        details: String
    ) = SettingsChangeLogger.logPresetAction(action, actor, preset.id, preset.name, details)

    private fun validInput(name: String, settings: ZombieAiSettings, actor: String): Boolean =
        ZombieAiPreset.isValidName(name) && isStrictlyValid(settings) && ZombieAiPreset.isValidEditor(actor)

    /**
     * Mirrors the checks in decode and also requires a verified checksum.
     */
    private fun validPreset(value: ZombieAiPreset): Boolean =
        ZombieAiPreset.isValidName(value.name) && value.order in 0..MAX_STORED_ORDER &&
            isStrictlyValid(value.settings) && ZombieAiPreset.isValidTimestamp(value.createdAtEpochMillis) &&
            ZombieAiPreset.isValidTimestamp(value.lastEditedAtEpochMillis) &&
            ZombieAiPreset.isValidEditor(value.lastEditedBy) && value.checksumVerified && (!value.historyVerified ||
            value.createdAtEpochMillis > 0L && value.lastEditedAtEpochMillis >= value.createdAtEpochMillis)

    /**
     * Skips directories such as Trash, any file without the preset extension, and symlinks.
     */
    private fun isPresetFile(path: Path): Boolean =
        path.name.endsWith(EXTENSION) && Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)

    /**
     * Accepts settings only when they already equal their normalized form and every double is
     * finite. A NaN fails abs(x) <= MAX_VALUE because all NaN comparisons are false, and an
     * infinity fails because it exceeds MAX_VALUE.
     */
    @JvmStatic
    fun isStrictlyValid(value: ZombieAiSettings): Boolean {
        val normalized = value.normalized()
        return value == normalized && abs(normalized.viewDistance) <= Double.MAX_VALUE &&
            abs(normalized.acquisitionDistanceVariability) <= Double.MAX_VALUE &&
            abs(normalized.acquisitionClosestChancePercent) <= Double.MAX_VALUE &&
            abs(normalized.switchSearchRadius) <= Double.MAX_VALUE &&
            abs(normalized.switchTargetBias) <= Double.MAX_VALUE &&
            abs(normalized.switchCurrentTargetBias) <= Double.MAX_VALUE &&
            abs(normalized.switchCloserThanCurrentBias) <= Double.MAX_VALUE
    }
}
