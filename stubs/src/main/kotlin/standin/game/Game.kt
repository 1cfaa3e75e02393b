// Stand-in game: the server runner of the stand-in host (written for this project; not a real game class).
package standin.game

import com.mojang.brigadier.exceptions.CommandSyntaxException
import java.nio.file.Path
import java.util.UUID
import java.util.function.Consumer
import java.util.function.Function
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.ChatFormatting
import net.minecraft.commands.CommandSource
import net.minecraft.commands.CommandSourceStack
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import org.slf4j.LoggerFactory
import standin.mixin.ModMetadata

/** The client side of the stand-in game (helper "client"): `object ClientConsole : ClientHook` in this package. */
interface ClientHook {
    /** Starts the client (its entry points) once the server runs and [Game.player] is connected. */
    fun start(game: Game)

    /** Runs a console line that no server command takes; false when it is no client verb either. */
    fun handle(game: Game, line: String): Boolean
}

/**
 * One running game: loads the mods' entry points, runs the server with an overworld and the_nether,
 * connects the player "Player" (the client) and runs console lines. Everything printed goes to
 * standard output and is also returned by [runLine].
 */
class Game private constructor(val gameDir: Path, val dedicated: Boolean) {
    private val captured = StringBuilder()
    private val mods = ModMetadata.load(Game::class.java.classLoader)
    private val client: ClientHook? = try {
        Class.forName("standin.game.ClientConsole", true, Game::class.java.classLoader).getField("INSTANCE").get(null) as? ClientHook
    } catch (e: ReflectiveOperationException) {
        null
    }
    lateinit var server: MinecraftServer
        private set

    /** The player that the client controls. */
    lateinit var player: ServerPlayer
        private set
    var stopped = false
        private set

    fun print(text: String) {
        println(text)
        captured.append(text).append('\n')
    }

    /** Creates the entry points named under [key] in the mods' fabric.mod.json (a Kotlin object's instance for "kotlin"). */
    fun <T> entrypoints(key: String, type: Class<T>): List<T> = mods.flatMap { it.entrypoints(key) }.map { (adapter, name) ->
        val target = Class.forName(name, true, Game::class.java.classLoader)
        val instance = target.declaredFields.firstOrNull { adapter == "kotlin" && it.name == "INSTANCE" }?.get(null)
            ?: target.getDeclaredConstructor().newInstance()
        type.cast(instance)
    }

    private fun start() {
        FabricLoader.getInstance().gameDir = gameDir
        entrypoints("main", ModInitializer::class.java).forEach(ModInitializer::onInitialize)
        val world = gameDir.resolve("world")
        server = MinecraftServer(world, dedicated, Consumer(::print))
        server.addLevel(ServerLevel(server, "overworld", world.resolve("data"), 1L))
        server.addLevel(ServerLevel(server, "the_nether", world.resolve("DIM-1").resolve("data"), 2L))
        VanillaCommands.register(this, server.commands.dispatcher)
        CommandRegistrationCallback.EVENT.invoker().register(server.commands.dispatcher, null, server.commands.selection)
        print("Done! ${if (dedicated) "Dedicated server" else "Singleplayer world"} in ${world.toAbsolutePath().normalize()}")
        player = join("Player", server.overworld())
        if (!dedicated) server.singleplayerProfile = player.nameAndId()
        Connection.clientPlayer = player
        client?.start(this)
    }

    /** A player (offline-mode id from the name) joins at 0 0 0 of [level]. */
    fun join(name: String, level: ServerLevel): ServerPlayer {
        val joined = ServerPlayer(level, name, UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray()))
        server.playerList.players.add(joined)
        level.addFreshEntity(joined)
        print("$name joined the game")
        return joined
    }

    /** `/cmd` runs as the player, `cmd` as the console (or as a client verb when no command has that name). */
    @Synchronized
    fun runLine(line: String): String {
        captured.setLength(0)
        val text = line.trim()
        when {
            text.isEmpty() -> Unit
            stopped -> print("The server has stopped.")
            text.startsWith("/") -> execute(text.substring(1), player.createCommandSourceStack(), player)
            text.substringBefore(' ') in server.commands.dispatcher.root.children || client?.handle(this, text) != true ->
                execute(text, server.createCommandSourceStack(), server)
        }
        return captured.toString()
    }

    private fun execute(input: String, source: CommandSourceStack, output: CommandSource) {
        try {
            server.commands.dispatcher.execute(input, source)
        } catch (e: CommandSyntaxException) {
            output.sendSystemMessage(Component.literal(e.message).withStyle(ChatFormatting.RED))
        } catch (e: Exception) {
            log.error("Command '{}' failed", input, e)
            output.sendSystemMessage(Component.literal("An unexpected error occurred trying to execute that command").withStyle(ChatFormatting.RED))
        }
    }

    /** Saves every dimension's data, then fires server-stopped. */
    fun stop() {
        if (stopped) return
        print("Stopping the server")
        server.saveAllData()
        stopped = true
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server)
        Connection.clientPlayer = null
        if (current === this) current = null
    }

    companion object {
        private val log = LoggerFactory.getLogger("standin.game")

        /** The running game of this class loader, if any. */
        @JvmStatic
        var current: Game? = null
            private set

        /** Options: `--game-dir DIR` (default run), `--mode singleplayer|dedicated`, `--server-address ADDR`. */
        @JvmStatic
        fun start(args: Array<String>): Function<String, String> {
            val options = args.toList().chunked(2).associate { it[0] to it.getOrElse(1) { "" } }
            val unknown = options.keys - setOf("--game-dir", "--mode", "--server-address")
            require(unknown.isEmpty()) { "Unknown options $unknown" }
            val mode = options["--mode"] ?: "singleplayer"
            require(mode == "singleplayer" || mode == "dedicated") { "--mode must be singleplayer or dedicated" }
            Connection.serverAddress = options["--server-address"] ?: "127.0.0.1"
            val game = Game(Path.of(options["--game-dir"] ?: "run"), mode == "dedicated")
            current = game
            game.start()
            return Function(game::runLine)
        }

        /** Plain text of a message, led by its colour in braces (e.g. `{red} `) when its first text has one. */
        @JvmStatic
        fun render(message: Component): String {
            var color: ChatFormatting? = null
            var seen = false
            message.visit { text, style ->
                if (!seen && text.isNotBlank()) {
                    seen = true
                    color = style.color
                }
            }
            return (color?.let { "{${it.name.lowercase()}} " } ?: "") + message.string
        }
    }
}
