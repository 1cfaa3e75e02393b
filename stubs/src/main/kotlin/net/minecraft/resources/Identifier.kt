// Stand-in for Minecraft's Identifier (written from this project's callers; not the real class).
package net.minecraft.resources

/** A `namespace:path` name; both parts are checked for the allowed characters. */
data class Identifier(val namespace: String, val path: String) {
    init {
        require(namespace.isNotEmpty() && namespace.all { it in NAMESPACE_CHARS }) { "Invalid namespace: $namespace" }
        require(path.isNotEmpty() && path.all { it in NAMESPACE_CHARS || it == '/' }) { "Invalid path: $path" }
    }

    override fun toString(): String = "$namespace:$path"

    companion object {
        private const val NAMESPACE_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789_-."

        @JvmStatic fun fromNamespaceAndPath(namespace: String, path: String) = Identifier(namespace, path)
        @JvmStatic fun withDefaultNamespace(path: String) = Identifier("minecraft", path)
        @JvmStatic fun parse(text: String): Identifier =
            if (':' in text) Identifier(text.substringBefore(':'), text.substringAfter(':')) else withDefaultNamespace(text)
    }
}
