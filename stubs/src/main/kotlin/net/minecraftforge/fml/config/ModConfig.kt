// Stand-in for Forge's ModConfig (written from this project's callers; not the real class).
package net.minecraftforge.fml.config

import java.nio.file.Files
import java.nio.file.Path
import net.minecraftforge.common.ForgeConfigSpec

/** A spec bound to its file; save() writes every value as a dotted TOML key. */
class ModConfig(val spec: ForgeConfigSpec, val file: Path) {
    fun save() {
        val text = spec.values.joinToString("") { value ->
            value.comment.joinToString("") { "# $it\n" } + value.path.joinToString(".") + " = " + value.get() + "\n"
        }
        file.parent?.let { Files.createDirectories(it) }
        Files.writeString(file, text)
    }
}
