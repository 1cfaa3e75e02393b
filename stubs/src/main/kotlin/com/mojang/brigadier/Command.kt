// Stand-in for Brigadier's Command (written from this project's callers; not the real class).
package com.mojang.brigadier

import com.mojang.brigadier.context.CommandContext

fun interface Command<S> {
    fun run(context: CommandContext<S>): Int
}
