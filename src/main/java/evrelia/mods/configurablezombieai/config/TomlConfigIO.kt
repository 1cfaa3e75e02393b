package evrelia.mods.configurablezombieai.config

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import org.tomlj.Toml
import org.tomlj.TomlParseResult

/**
 * Reads and writes the mod's TOML files. A missing key, a value of another type or one outside the
 * allowed range gives the caller's default, so load() can write the default back.
 */
object TomlConfigIO {
    /** A missing file reads as empty. Keys are dotted, e.g. "logging.preset_actions.creation". */
    @JvmStatic
    fun read(path: Path): TomlParseResult = if (Files.isRegularFile(path)) Toml.parse(path) else Toml.parse("")

    @JvmStatic
    fun string(values: TomlParseResult, key: String, default: String): String = values.get(key) as? String ?: default

    @JvmStatic
    fun int(values: TomlParseResult, key: String, default: Int, range: IntRange): Int =
        (values.get(key) as? Long)?.takeIf { it in range.first..range.last }?.toInt() ?: default

    // A TOML integer is accepted for a decimal key; non-finite values fall outside every range.
    @JvmStatic
    fun double(values: TomlParseResult, key: String, default: Double, range: ClosedFloatingPointRange<Double>): Double =
        (values.get(key) as? Number)?.toDouble()?.takeIf { it in range } ?: default

    @JvmStatic
    fun boolean(values: TomlParseResult, key: String, default: Boolean): Boolean = values.get(key) as? Boolean ?: default

    /** A TOML basic string, with quotes, backslashes and control characters escaped. */
    @JvmStatic
    fun quote(text: String): String = "\"${Toml.tomlEscape(text).toString().replace("\\'", "'")}\""

    /** Creates the folder and replaces the file through a temporary file beside it. */
    @JvmStatic
    fun write(path: Path, text: String) {
        val target = path.toAbsolutePath()
        Files.createDirectories(target.parent)
        val temporary = Files.createTempFile(target.parent, target.fileName.toString(), ".tmp")
        Files.writeString(temporary, text + "\n")
        Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING)
    }
}
