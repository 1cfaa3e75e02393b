// Stand-in for Minecraft's NbtIo (written from this project's callers; not the real class).
package net.minecraft.nbt

import java.io.DataInputStream
import java.io.DataOutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/** Stores a compound in a gzip-compressed binary file (written to a temporary file, then moved into place). */
object NbtIo {
    @JvmStatic
    fun write(tag: CompoundTag, path: Path) {
        path.toAbsolutePath().parent?.let { Files.createDirectories(it) }
        val temporary = path.resolveSibling(path.fileName.toString() + ".tmp")
        DataOutputStream(GZIPOutputStream(Files.newOutputStream(temporary))).use { tag.write(it) }
        Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
    }

    @JvmStatic
    fun read(path: Path): CompoundTag =
        DataInputStream(GZIPInputStream(Files.newInputStream(path))).use { CompoundTag.readBody(it, 0) }
}
