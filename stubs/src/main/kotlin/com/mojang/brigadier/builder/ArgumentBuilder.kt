// Stand-in for Brigadier's argument builders (written from this project's callers; not the real classes).
package com.mojang.brigadier.builder

import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.tree.ArgumentCommandNode
import com.mojang.brigadier.tree.CommandNode
import com.mojang.brigadier.tree.LiteralCommandNode
import java.util.function.Predicate

/**
 * Unlike Brigadier's builders, these keep only children, a requirement and a command, with no
 * redirect, fork or suggestions.
 */
abstract class ArgumentBuilder<S, T : ArgumentBuilder<S, T>> {
    protected val arguments = ArrayList<ArgumentBuilder<S, *>>()
    protected var requirement: Predicate<S> = Predicate { true }
    protected var command: Command<S>? = null

    protected abstract fun getThis(): T

    fun then(argument: ArgumentBuilder<S, *>): T {
        arguments.add(argument)
        return getThis()
    }

    fun requires(requirement: Predicate<S>): T {
        this.requirement = requirement
        return getThis()
    }

    fun executes(command: Command<S>): T {
        this.command = command
        return getThis()
    }

    abstract fun build(): CommandNode<S>

    protected fun <N : CommandNode<S>> withChildren(node: N): N {
        arguments.forEach { node.addChild(it.build()) }
        return node
    }
}

class LiteralArgumentBuilder<S>(val literal: String) : ArgumentBuilder<S, LiteralArgumentBuilder<S>>() {
    override fun getThis() = this
    override fun build(): LiteralCommandNode<S> = withChildren(LiteralCommandNode(literal, requirement, command))

    companion object {
        @JvmStatic
        fun <S> literal(name: String) = LiteralArgumentBuilder<S>(name)
    }
}

class RequiredArgumentBuilder<S, A>(val name: String, val type: ArgumentType<A>) :
    ArgumentBuilder<S, RequiredArgumentBuilder<S, A>>() {
    override fun getThis() = this
    override fun build(): ArgumentCommandNode<S, A> = withChildren(ArgumentCommandNode(name, type, requirement, command))

    companion object {
        @JvmStatic
        fun <S, A> argument(name: String, type: ArgumentType<A>) = RequiredArgumentBuilder<S, A>(name, type)
    }
}
