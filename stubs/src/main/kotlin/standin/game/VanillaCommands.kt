// Stand-in game: the few vanilla commands that set a world up (written for this project; not real game code).
package standin.game

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.DoubleArgumentType
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.ArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import java.util.Locale
import java.util.UUID
import java.util.function.Supplier
import net.minecraft.ChatFormatting
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.network.chat.Component
import net.minecraft.server.players.NameAndId
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.monster.zombie.Zombie
import net.minecraft.world.entity.npc.Villager

/**
 * `summon <zombie|villager|player> x y z [name]`, `tp <name|#id> x y z`, `setblock x y z [stone|air]`,
 * `tick <n>`, `op|deop <name>`, `stop` and `entities` (the list of every entity with position,
 * follow range, target and persistence).
 */
internal object VanillaCommands {
    fun register(game: Game, dispatcher: CommandDispatcher<CommandSourceStack>) {
        val summon = Commands.literal("summon").requires(Commands.hasPermission(2))
        for (kind in listOf("zombie", "villager", "player")) {
            // Unlike vanilla summon, which takes an entity type id, an optional position and NBT,
            // and cannot summon players, this takes one of three literals, required plain-number
            // coordinates and an optional one-word name.
            summon.then(Commands.literal(kind).then(position { context, x, y, z ->
                summon(game, context, kind, x, y, z, null)
            }.let { z -> z.then(Commands.argument("name", StringArgumentType.word()).executes { context ->
                summon(game, context, kind, coordinate(context, "x"), coordinate(context, "y"), coordinate(context, "z"),
                    StringArgumentType.getString(context, "name"))
            }) }.let { wrap(it) }))
        }
        dispatcher.register(summon)
        // Unlike vanilla tp, whose target is an entity selector and whose coordinates may be
        // relative, the target here is a single name or #id and the coordinates are plain numbers.
        dispatcher.register(Commands.literal("tp").requires(Commands.hasPermission(2))
            .then(Commands.argument("target", StringArgumentType.word()).then(wrap(position { context, x, y, z ->
                val target = find(game, StringArgumentType.getString(context, "target"))
                    ?: return@position fail(context, "No entity was found")
                target.setPos(x, y, z)
                done(context, "Teleported ${target.name.string} to ${format(x)}, ${format(y)}, ${format(z)}")
            }))))
        // Vanilla setblock requires a block state argument; here the block is optional, can only
        // be stone or air, and defaults to stone.
        val setblock = Commands.literal("setblock").requires(Commands.hasPermission(2))
        setblock.then(wrap(blockPosition { context, solid -> setBlock(context, solid) }))
        dispatcher.register(setblock)
        // Vanilla has no `tick <n>` form, since its tick command uses subcommands such as step;
        // here the command ticks the server n times at once.
        dispatcher.register(Commands.literal("tick").requires(Commands.hasPermission(2))
            .then(Commands.argument("ticks", IntegerArgumentType.integer(1, 1_000_000)).executes { context ->
                val ticks = IntegerArgumentType.getInteger(context, "ticks")
                repeat(ticks) { game.server.tickServer() }
                done(context, "Ran $ticks ticks")
            }))
        for ((verb, makeOp) in listOf("op" to true, "deop" to false)) {
            dispatcher.register(Commands.literal(verb).requires(Commands.hasPermission(3))
                .then(Commands.argument("player", StringArgumentType.word()).executes { context ->
                    val name = StringArgumentType.getString(context, "player")
                    val profile = game.server.playerList.getPlayerByName(name)?.nameAndId()
                        ?: NameAndId(UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray()), name)
                    if (makeOp) game.server.playerList.op(profile) else game.server.playerList.deop(profile)
                    done(context, if (makeOp) "Made ${profile.name} a server operator" else "Made ${profile.name} no longer a server operator")
                }))
        }
        dispatcher.register(Commands.literal("stop").requires(Commands.hasPermission(4)).executes {
            game.stop()
            1
        })
        dispatcher.register(Commands.literal("entities").requires(Commands.hasPermission(2)).executes { context ->
            val lines = game.server.allLevels.flatMap { level -> level.allEntities.map { describe(level.dimensionId, it) } }
            done(context, "${lines.size} entities" + lines.joinToString("") { "\n$it" })
        })
    }

    /** The x y z arguments; [run] gets the parsed coordinates. */
    private fun position(run: (CommandContext<CommandSourceStack>, Double, Double, Double) -> Int) =
        Commands.argument("z", DoubleArgumentType.doubleArg()).executes { context ->
            run(context, coordinate(context, "x"), coordinate(context, "y"), coordinate(context, "z"))
        }

    /** Puts [z] under the x and y arguments. */
    private fun wrap(z: ArgumentBuilder<CommandSourceStack, *>): RequiredArgumentBuilder<CommandSourceStack, Double> =
        Commands.argument("x", DoubleArgumentType.doubleArg()).then(Commands.argument("y", DoubleArgumentType.doubleArg()).then(z))

    private fun blockPosition(run: (CommandContext<CommandSourceStack>, Boolean) -> Int) =
        Commands.argument("z", DoubleArgumentType.doubleArg()).executes { run(it, true) }
            .then(Commands.literal("stone").executes { run(it, true) })
            .then(Commands.literal("air").executes { run(it, false) })

    private fun coordinate(context: CommandContext<CommandSourceStack>, name: String) = DoubleArgumentType.getDouble(context, name)

    private fun summon(game: Game, context: CommandContext<CommandSourceStack>, kind: String, x: Double, y: Double, z: Double, name: String?): Int {
        val level = context.source.level
        val entity: Entity = when (kind) {
            "zombie" -> Zombie(level)
            "villager" -> Villager(level)
            else -> {
                val playerName = name ?: "Player${game.server.playerList.players.size + 1}"
                if (game.server.playerList.getPlayerByName(playerName) != null) return fail(context, "$playerName is already online")
                game.join(playerName, level).also { it.setPos(x, y, z) }
                return done(context, "Summoned new player $playerName")
            }
        }
        entity.customName = name
        entity.setPos(x, y, z)
        level.addFreshEntity(entity)
        return done(context, "Summoned new ${entity.name.string} (#${entity.getId()})")
    }

    private fun setBlock(context: CommandContext<CommandSourceStack>, solid: Boolean): Int {
        val (x, y, z) = listOf("x", "y", "z").map { Math.floor(coordinate(context, it)).toInt() }
        context.source.level.setBlock(x, y, z, solid)
        return done(context, "Changed the block at $x, $y, $z to ${if (solid) "stone" else "air"}")
    }

    /** A player by name, or any entity by `#id` / `id`. */
    private fun find(game: Game, target: String): Entity? =
        game.server.playerList.getPlayerByName(target)
            ?: target.removePrefix("#").toIntOrNull()?.let { id ->
                game.server.allLevels.flatMap { it.allEntities }.firstOrNull { it.getId() == id }
            }

    private fun describe(dimension: String, entity: Entity): String {
        val base = "#${entity.getId()} ${entity.typeName} '${entity.name.string}' in $dimension at ${entity.position()}"
        if (entity !is Mob) return base
        val target = entity.target?.let { "#${it.getId()} ${it.name.string}" } ?: "none"
        val range = entity.getAttribute(Attributes.FOLLOW_RANGE)?.getValue()?.let(::format) ?: "-"
        return "$base follow_range=$range target=$target persistent=${if (entity.isPersistenceRequired()) "yes" else "no"}"
    }

    private fun format(value: Double) = String.format(Locale.ROOT, "%.2f", value).trimEnd('0').trimEnd('.')

    private fun done(context: CommandContext<CommandSourceStack>, message: String): Int {
        context.source.sendSuccess(Supplier { Component.literal(message) }, true)
        return 1
    }

    private fun fail(context: CommandContext<CommandSourceStack>, message: String): Int {
        context.source.sendFailure(Component.literal(message).withStyle(ChatFormatting.RED))
        return 0
    }
}
