// Stand-in for Brigadier's CommandDispatcher (written from this project's callers; not the real class).
package com.mojang.brigadier

import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException
import com.mojang.brigadier.tree.ArgumentCommandNode
import com.mojang.brigadier.tree.CommandNode
import com.mojang.brigadier.tree.LiteralCommandNode
import com.mojang.brigadier.tree.RootCommandNode

class CommandDispatcher<S> {
    val root = RootCommandNode<S>()

    fun register(command: LiteralArgumentBuilder<S>): LiteralCommandNode<S> {
        val node = command.build()
        root.addChild(node)
        // This returns the node now in the tree, so a second register of the same name gives the
        // earlier node with the new children merged in. Brigadier returns the freshly built node.
        @Suppress("UNCHECKED_CAST")
        return root.children[node.name] as LiteralCommandNode<S>
    }

    /** Parses the whole line down the tree (literals before arguments, only nodes the source may use) and runs it. */
    fun execute(input: String, source: S): Int {
        val reader = StringReader(input)
        val arguments = LinkedHashMap<String, Any>()
        var node: CommandNode<S> = root
        while (reader.canRead()) {
            if (node !== root) {
                if (reader.peek() != ' ') throw reader.error("Expected whitespace to end one argument, but found trailing data")
                reader.skip()
            }
            node = step(node, reader, source, arguments)
        }
        val command = node.command ?: throw reader.error("Unknown or incomplete command, see below for error")
        return command.run(CommandContext(source, input, arguments))
    }

    private fun step(node: CommandNode<S>, reader: StringReader, source: S, arguments: MutableMap<String, Any>): CommandNode<S> {
        val start = reader.cursor
        val usable = node.children.values.filter { it.canUse(source) }
        val word = reader.readUnquotedString()
        usable.filterIsInstance<LiteralCommandNode<S>>().firstOrNull { it.name == word }?.let { return it }
        var failure: CommandSyntaxException? = null
        for (child in usable.filterIsInstance<ArgumentCommandNode<S, *>>()) {
            reader.cursor = start
            try {
                val value = child.type.parse(reader) ?: continue
                arguments[child.name] = value
                return child
            } catch (e: CommandSyntaxException) {
                failure = e
            }
        }
        // An argument that failed points at its start; a word nothing takes points past its end.
        if (failure != null) throw failure
        throw reader.error(if (node === root) "Unknown or incomplete command, see below for error" else "Incorrect argument for command")
    }
}
