// Stand-in game: the client of the stand-in host and its console verbs (written for this project; not a real game class).
package standin.game

import com.terraformersmc.modmenu.api.ModMenuApi
import dev.isxander.yacl3.gui.GeneratedConfigScreen
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Path
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.components.ContainerObjectSelectionList
import net.minecraft.client.gui.components.EditBox
import net.minecraft.client.gui.components.StringWidget
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.client.multiplayer.ClientPacketListener
import net.minecraft.client.player.LocalPlayer
import net.minecraft.network.chat.Component

/**
 * Starts the client (entry points `client` and `modmenu`) joined to the game's server, and runs the
 * client verbs of the console:
 * `screen` prints the open screen, `click <label|#n>`, `type <label|#n>=<text>`, `hover <label|#n>`
 * (its tooltip), `escape` (closes the screen as Escape does) and `modmenu` (the mod's config button).
 * In a dedicated game the client is another installation: its folder is `<game dir>-client`.
 */
object ClientConsole : ClientHook {
    private var modMenu: List<ModMenuApi> = emptyList()

    override fun start(game: Game) {
        val loader = FabricLoader.getInstance()
        val folder: Path = if (game.dedicated) game.gameDir.resolveSibling(game.gameDir.fileName.toString() + "-client") else game.gameDir
        loader.clientGameDir = folder
        val client = Minecraft(folder.toFile(), !game.dedicated)
        client.player = LocalPlayer(game.player.name)
        // The port is always 25565, the game's default. An address text with its own port is not
        // split here, unlike the game's own server address parsing.
        client.connection = ClientPacketListener(net.minecraft.network.Connection(serverAddress(Connection.serverAddress)))
        client.gui.chat.output = { game.print("[Client chat] " + Game.render(it)) }
        client.screenListener = { game.print(if (it == null) "[Client] Screen closed" else "[Client] Screen: ${it.title.string}") }
        Minecraft.current = client
        loader.onSide(true) {
            game.entrypoints("client", ClientModInitializer::class.java).forEach(ClientModInitializer::onInitializeClient)
            modMenu = game.entrypoints("modmenu", ModMenuApi::class.java)
        }
        game.print("Client started in ${folder.toAbsolutePath().normalize()}, connected to ${Connection.serverAddress}")
    }

    /** A literal IP address is taken as is; any other name is left unresolved, so nothing is looked up. */
    private fun serverAddress(text: String): InetSocketAddress =
        if (text.matches(Regex("""\d{1,3}(\.\d{1,3}){3}"""))) InetSocketAddress(InetAddress.getByAddress(text.split('.').map { it.toInt().toByte() }.toByteArray()), 25565)
        else InetSocketAddress.createUnresolved(text, 25565)

    override fun handle(game: Game, line: String): Boolean {
        val verb = line.substringBefore(' ')
        val argument = line.substringAfter(' ', "").trim()
        if (verb !in setOf("screen", "click", "type", "hover", "escape", "modmenu")) return false
        val client = Minecraft.current ?: return true.also { game.print("No client is running.") }
        // What the server sends back meanwhile arrives once the action is over, as on the next client tick.
        val arrived = mutableListOf<() -> Unit>()
        Connection.pendingToClient = arrived
        try {
            FabricLoader.getInstance().onSide(true) { run(game, client, verb, argument) }
        } catch (e: RuntimeException) {
            game.print("[Client] Error: $e")
        } finally {
            Connection.pendingToClient = null
        }
        arrived.forEach { it() }
        if (verb == "click" || verb == "escape" || verb == "modmenu") print(game, client)
        return true
    }

    private fun run(game: Game, client: Minecraft, verb: String, argument: String) {
        when (verb) {
            "screen" -> print(game, client)
            "escape" -> client.screen?.onClose() ?: game.print("No screen is open.")
            "modmenu" -> {
                val factory = modMenu.firstOrNull() ?: return game.print("No mod has a Mod Menu entry point.")
                client.setScreen(factory.getModConfigScreenFactory().create(client.screen))
            }
            "click" -> find(game, client, argument)?.let { row ->
                if (!row.widget.active || !row.widget.visible) return game.print("\"${row.label}\" is not active.")
                val widget = row.widget
                // The widget's onClick is called directly at its centre, which skips the screen's
                // mouseClicked and the click sound that a real mouse press goes through.
                widget.onClick(MouseButtonEvent(widget.x + widget.width / 2.0, widget.y + widget.height / 2.0, 0), false)
            }
            "type" -> {
                val row = find(game, client, argument.substringBefore('=').trim()) ?: return
                val field = row.widget as? EditBox ?: return game.print("\"${row.label}\" is not a text field.")
                if (!field.active) return game.print("\"${row.label}\" is not active.")
                field.isFocused = true
                // The whole text replaces the value at once, instead of being typed key by key as
                // a player would, so no key or character events occur.
                field.value = argument.substringAfter('=', "")
                game.print("${row.label} = \"${field.value}\"" + if (field is GeneratedConfigScreen.OptionField<*> && !field.isValid()) " (invalid)" else "")
            }
            "hover" -> find(game, client, argument)?.let { game.print(it.widget.tooltip?.message?.string ?: "\"${it.label}\" has no tooltip.") }
        }
    }

    /** A widget as the console shows it; widgets inside list rows are named after their row. */
    private class Row(val widget: AbstractWidget, val label: String, val own: String)

    private fun rows(client: Minecraft): List<Row> = client.screen?.children().orEmpty().flatMap { widget ->
        if (widget is ContainerObjectSelectionList<*>) widget.children().flatMap { entry ->
            val drawn = GuiGraphicsExtractor()
            entry.extractContent(drawn, -1, -1, false, 0f)
            val name = drawn.texts.firstOrNull().orEmpty()
            entry.children().filterIsInstance<AbstractWidget>().mapIndexed { index, child ->
                Row(child, if (index == 0) name else "$name / ${child.message.string}", child.message.string)
            }
        } else listOf(Row(widget, widget.message.string, (widget as? GeneratedConfigScreen.ActionButton)?.option?.text?.string ?: widget.message.string))
    }

    /** By `#n`, by the exact label, or else by a part of it; when several match, only one active one may. */
    private fun find(game: Game, client: Minecraft, key: String): Row? {
        val rows = rows(client)
        if (key.startsWith("#")) return rows.getOrNull(key.substring(1).toIntOrNull() ?: -1) ?: null.also { game.print("There is no widget $key.") }
        val exact = rows.filter { it.label.equals(key, true) || it.own.equals(key, true) }
        val matches = exact.ifEmpty { rows.filter { it.label.contains(key, true) } }
        val chosen = if (matches.size > 1) matches.filter { it.widget.active } else matches
        return when {
            matches.isEmpty() -> null.also { game.print("No widget is labelled \"$key\".") }
            chosen.size == 1 -> chosen.single()
            else -> null.also { game.print("Several widgets match \"$key\": " + matches.joinToString { "#${rows.indexOf(it)} ${it.label}" }) }
        }
    }

    private fun print(game: Game, client: Minecraft) {
        val screen = client.screen ?: return game.print("No screen is open.")
        game.print("Screen: ${screen.title.string}")
        val drawn = GuiGraphicsExtractor()
        screen.extractRenderState(drawn, -1, -1, 0f)
        drawn.texts.forEach { game.print("  | $it") }
        rows(client).forEachIndexed { index, row ->
            val widget = row.widget
            val shown = when (widget) {
                is GeneratedConfigScreen.OptionField<*> -> "field \"${row.label}\" = \"${widget.value}\"" + if (widget.isValid()) "" else " (invalid)"
                is EditBox -> "field \"${row.label}\" = \"${widget.value}\""
                is GeneratedConfigScreen.OptionButton<*> -> "option \"${row.label}\" = ${widget.valueText()}"
                is GeneratedConfigScreen.ActionButton -> "action \"${row.label}\" [${row.own}]"
                is StringWidget -> "text \"${row.label}\""
                is Button -> "button \"${row.label}\""
                else -> "row \"${row.label}\""
            }
            game.print("  #$index $shown" + if (widget.active || widget is StringWidget) "" else " (inactive)")
        }
    }
}
