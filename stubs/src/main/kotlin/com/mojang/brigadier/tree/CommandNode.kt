// Stand-in for Brigadier's command nodes (written from this project's callers; not the real classes).
package com.mojang.brigadier.tree

import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.ArgumentType
import java.util.function.Predicate

abstract class CommandNode<S>(val name: String, val requirement: Predicate<S>, val command: Command<S>?) {
    val children = LinkedHashMap<String, CommandNode<S>>()

    fun canUse(source: S): Boolean = requirement.test(source)

    /** Adds a child; a child of the same name takes over the new one's children (as a second register does). */
    fun addChild(node: CommandNode<S>) {
        val existing = children[node.name]
        if (existing == null) children[node.name] = node else node.children.values.forEach(existing::addChild)
    }
}

class RootCommandNode<S> : CommandNode<S>("", Predicate { true }, null)

class LiteralCommandNode<S>(literal: String, requirement: Predicate<S>, command: Command<S>?) :
    CommandNode<S>(literal, requirement, command)

class ArgumentCommandNode<S, T>(name: String, val type: ArgumentType<T>, requirement: Predicate<S>, command: Command<S>?) :
    CommandNode<S>(name, requirement, command)
