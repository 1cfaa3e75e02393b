// Stand-in for Brigadier's CommandContext (written from this project's callers; not the real class).
package com.mojang.brigadier.context

class CommandContext<S>(val source: S, val input: String, private val arguments: Map<String, Any>) {
    fun <V> getArgument(name: String, type: Class<V>): V {
        val value = arguments[name] ?: throw IllegalArgumentException("No such argument '$name' exists on this command")
        @Suppress("UNCHECKED_CAST")
        return (if (type.isPrimitive) value else type.cast(value)) as V
    }
}
