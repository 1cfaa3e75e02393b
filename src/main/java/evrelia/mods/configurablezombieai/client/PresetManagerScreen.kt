/*
 * Presents a client screen for browsing, editing and moving Zombie AI presets kept on this client
 * and, when connected to another machine, presets held by the server. Every navigation builds a
 * fresh instance through open(), which passes along the tab, the Trash flag, the page, the
 * selection and the unsaved draft, so each instance's layout is fixed when init() runs. Local
 * presets are changed directly through ZombieAiPresetStore, while server presets and world-setting
 * operations are sent as PresetAction requests through ClientNetwork. The Server tab lists from
 * the cache that ClientPresetState keeps, and it asks for a fresh list each time it is built.
 */
package evrelia.mods.configurablezombieai.client

import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID

import net.minecraft.ChatFormatting
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.components.EditBox
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.screens.ConfirmScreen
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.network.ClientNetwork
import evrelia.mods.configurablezombieai.network.PresetAction
import evrelia.mods.configurablezombieai.network.PresetOperationResultPayload
import evrelia.mods.configurablezombieai.preset.ZombieAiPreset
import evrelia.mods.configurablezombieai.preset.ZombieAiPresetStore
import evrelia.mods.configurablezombieai.preset.ZombieAiPresetSummary

/**
 * The constructor is private, so screens come from create() or from open(); only draftSettings and
 * draftName change during an instance's life.
 */
class PresetManagerScreen private constructor(
    private val parent: Screen?,
    private val worldSettings: ZombieAiSettings,
    private val remote: Boolean,
    private val tab: Tab,
    private val trash: Boolean,
    private val requestedPage: Int,
    private val selectedId: UUID?,
    private var draftSettings: ZombieAiSettings,
    private var draftName: String,
) : Screen(Component.literal("Configurable Zombie AI Presets")) {
    /**
     * Set only on the New tab, because init() rebuilds the EditBox each time; open() reads it so
     * the typed name carries over to the next screen.
     */
    private var nameField: EditBox? = null
    private var currentListEmpty = false

    override fun init() {
        // The Server tab appears only when the host is another device. For example, a width of 400
        // with three tabs gives totalTabWidth = min(380, 450) = 380, tabWidth = 126 and tabLeft =
        // 10.
        val tabCount = if (remote) 3 else 2
        val totalTabWidth = minOf(width - 20, tabCount * 150)
        val tabWidth = totalTabWidth / tabCount
        val tabLeft = (width - totalTabWidth) / 2
        var tabIndex = 0
        addTab(tabLeft + tabIndex++ * tabWidth, tabWidth, Tab.LOCAL, "Client Presets")
        if (remote) addTab(tabLeft + tabIndex++ * tabWidth, tabWidth, Tab.SERVER, "Server Presets")
        addTab(tabLeft + tabIndex * tabWidth, tabWidth, Tab.NEW, "New Preset Editor")

        if (tab == Tab.NEW) initNewPresetEditor() else initPresetList()
    }

    private fun addTab(x: Int, tabWidth: Int, target: Tab, label: String) {
        val button = addRenderableWidget(Button.builder(Component.literal(label)) { open(target, false, 0, null) }
            .bounds(x, 28, tabWidth - 2, 20)
            .build())
        // The current tab's button is disabled, and clicking any other tab opens its normal list
        // at page 0 with nothing selected.
        button.active = tab != target
    }

    private fun initPresetList() {
        // The request is sent on every rebuild, but the rows below are drawn from the cached
        // server list as it stands now.
        if (tab == Tab.SERVER) ClientNetwork.presetAction(PresetAction.LIST)
        val summaries = summaries()
        currentListEmpty = summaries.isEmpty()
        // The rows begin at y = 72 and keep about 72 pixels clear at the bottom for the action and
        // footer buttons. For example, a height of 300 gives (300 - 144) / 28 = 5 rows.
        val visibleRows = maxOf(1, (height - 144) / PRESET_ROW_STRIDE)
        // This is a ceiling division with at least one page: 12 presets in 5 rows gives (12 + 4) /
        // 5 = 3 pages, and an empty list gives 1 page, so coerceIn never receives an inverted
        // range.
        val pageCount = maxOf(1, (summaries.size + visibleRows - 1) / visibleRows)
        // A selected preset that is still listed decides the page shown
        val page = selectedId
            ?.let { selected -> summaries.indexOfFirst { it.id == selected }.takeIf { it >= 0 } }
            ?.let { it / visibleRows }
            ?: requestedPage.coerceIn(0, pageCount - 1)

        val navWidth = minOf(520, width - 20)
        val arrowWidth = 24
        val gap = 2
        // The two folder buttons share what is left after two arrows and three gaps. At the 520
        // cap, each is (520 - 48 - 6) / 2 = 233 wide.
        val folderWidth = (navWidth - arrowWidth * 2 - gap * 3) / 2
        val navLeft = (width - navWidth) / 2
        val previous = addRenderableWidget(
            Button.builder(Component.literal("\u2039")) { open(tab, trash, page - 1, null) }
                .bounds(navLeft, 52, arrowWidth, 18)
                .build()
        )
        val presetsButton = addRenderableWidget(
            Button.builder(Component.literal("Presets")) { open(tab, false, 0, null) }
                .bounds(navLeft + arrowWidth + gap, 52, folderWidth, 18)
                .build()
        )
        val trashButton = addRenderableWidget(
            Button.builder(Component.literal("Trash")) { open(tab, true, 0, null) }
                .bounds(navLeft + arrowWidth + gap + folderWidth + gap, 52, folderWidth, 18)
                .build()
        )
        val next = addRenderableWidget(
            Button.builder(Component.literal("\u203a")) { open(tab, trash, page + 1, null) }
                .bounds(navLeft + navWidth - arrowWidth, 52, arrowWidth, 18)
                .build()
        )
        // The arrows are disabled at the ends, so the page - 1 and page + 1 they pass always stay
        // within 0 until pageCount - 1.
        previous.active = page > 0
        next.active = page + 1 < pageCount
        presetsButton.active = trash
        trashButton.active = !trash

        val start = page * visibleRows
        val rowWidth = minOf(520, width - 20)
        val rowLeft = (width - rowWidth) / 2
        for (index in start until minOf(start + visibleRows, summaries.size)) {
            val summary = summaries[index]
            val selectedRow = summary.id == selectedId
            val label = buildString {
                if (selectedRow) append("> ")
                append(summary.name)
                if (!summary.checksumVerified) append(" [unverified]")
                append("  \u00b7  ")
                // A UUID string always has 36 characters, so the first eight give a short id that
                // tells apart presets with the same name.
                append(summary.id.toString().substring(0, 8))
            }.let(Component::literal)
            if (selectedRow) label.withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD)
            // Rows are spaced 28 apart but drawn 27 tall, which leaves a 1-pixel gap. A click
            // reopens on the same page with this preset selected.
            addRenderableWidget(LegacyRowButton(rowLeft, 72 + (index - start) * PRESET_ROW_STRIDE, rowWidth, PRESET_ROW_HEIGHT, label, selectedRow) { open(tab, trash, page, summary.id) }.apply { setTooltip(Tooltip.create(metadataTooltip(summary))) })
        }
        initActions(summaries)
    }

    private fun initActions(summaries: List<ZombieAiPresetSummary>) {
        // When nothing is selected, or the selection is no longer listed, the action list stays
        // empty and no action buttons appear.
        val selected = summaries.firstOrNull { it.id == selectedId }
        val actions = buildList {
            if (selected != null && !trash) {
                add(Action("\u2191") { mutate(selected, PresetAction.MOVE_UP) })
                add(Action("Override", "Overrides this world's settings after saving a snapshot.") { applyPreset(selected) })
                add(Action("Rename") { rename(selected) })
                add(Action("Edit") { edit(selected) })
                add(Action("\u2193") { mutate(selected, PresetAction.MOVE_DOWN) })
                add(Action("Trash") { mutate(selected, PresetAction.TRASH) })
                // Copying in either direction is offered only when a separate server exists.
                if (remote) add(Action(if (tab == Tab.LOCAL) "\u2192 Server" else "\u2192 Client") { copy(selected) })
            } else if (selected != null) {
                add(Action("\u2191") { mutate(selected, PresetAction.MOVE_UP) })
                add(Action("Delete Forever") { confirmDelete(selected) })
                add(Action("Rename") { rename(selected) })
                add(Action("Restore") { mutate(selected, PresetAction.RESTORE) })
                add(Action("\u2193") { mutate(selected, PresetAction.MOVE_DOWN) })
            }
        }
        // Up to four buttons sit in each row. For example, 7 actions at a width of 400 give 4
        // columns, buttonWidth = min(130, (400 - 16 - 9) / 4) = 93 and totalWidth = 381, laid out
        // in two rows at height - 66 and height - 46.
        val columns = minOf(4, maxOf(1, actions.size))
        val buttonWidth = minOf(130, (width - 16 - (columns - 1) * 3) / columns)
        val totalWidth = columns * buttonWidth + (columns - 1) * 3
        val actionLeft = (width - totalWidth) / 2
        actions.forEachIndexed { index, action ->
            val column = index % columns
            val row = index / columns
            addRenderableWidget(Button.builder(Component.literal(action.label)) { action.run() }
                .bounds(actionLeft + column * (buttonWidth + 3), height - 66 + row * 20, buttonWidth, 18)
                .apply { action.tooltip?.let { tooltip(Tooltip.create(Component.literal(it))) } }
                .build())
        }
        // Saving the world is left out in Trash; the Back button is always present.
        if (!trash) {
            addRenderableWidget(Button.builder(Component.literal("Save Current World as Preset")) { saveCurrent() }
                .bounds(8, height - 24, minOf(180, width / 2 - 12), 20)
                .build())
        }
        val backWidth = minOf(100, width / 3)
        addRenderableWidget(Button.builder(Component.literal("Back")) { onClose() }
            .bounds(width - backWidth - 8, height - 24, backWidth, 20)
            .build())
    }

    private fun initNewPresetEditor() {
        val fieldWidth = minOf(360, width - 40)
        val left = (width - fieldWidth) / 2
        // The text is refilled from draftName because this box is recreated every time init()
        // runs.
        nameField = addRenderableWidget(EditBox(font, left, 76, fieldWidth, 20, Component.literal("Preset name")).apply {
            setMaxLength(ZombieAiPreset.MAX_NAME_CHARACTERS)
            value = draftName
        })
        addRenderableWidget(Button.builder(Component.literal("Edit Zombie AI Values")) {
            // The typed name is stored first because coming back from the value editor rebuilds
            // this box from draftName.
            draftName = nameField?.value ?: draftName
            // The callback writes into this instance's draftSettings, so the edited values survive
            // until a save or until open() passes them on.
            minecraft?.czaiSetScreen(WorldSettingsScreen.presetDraft(this, draftSettings) { draftSettings = it })
        }.bounds(left, 108, fieldWidth, 20).build())
        val buttonWidth = (fieldWidth - 4) / 2
        addRenderableWidget(Button.builder(Component.literal("Save to Client")) { saveDraft(false) }
            .bounds(left, 140, buttonWidth, 20)
            .build())
        if (remote) {
            addRenderableWidget(Button.builder(Component.literal("Save to Server")) { saveDraft(true) }
                .bounds(left + buttonWidth + 4, 140, buttonWidth, 20)
                .build())
        }
        addRenderableWidget(Button.builder(Component.literal("Back")) { onClose() }
            .bounds(width / 2 - 50, height - 24, 100, 20)
            .build())
    }

    /**
     * Server presets with snapshotBeforeOverride are hidden here. Ties in order are broken by the
     * id string, so the row order, and so the paging, does not change between rebuilds.
     */
    private fun summaries(): List<ZombieAiPresetSummary> =
        if (tab == Tab.LOCAL) {
            ZombieAiPresetStore.listPresets(trash).map { it.summary(trash) }
        } else {
            ClientPresetState.serverPresets()
                .filter { it.trashed == trash && !it.snapshotBeforeOverride }
                .sortedWith(compareBy(ZombieAiPresetSummary::order).thenBy { it.id.toString() })
        }

    private fun saveDraft(server: Boolean) {
        val name = nameField?.value ?: draftName
        // An invalid name stops the save before anything is stored or sent.
        if (!ZombieAiPreset.isValidName(name)) {
            ClientPresetState.showMessage(Component.literal("Enter a valid preset name."), false)
            return
        }
        if (server) {
            // The Server tab opens right away, before any reply; its list shows whatever the cache
            // holds at that moment.
            ClientNetwork.presetAction(PresetAction.CREATE_SERVER, EMPTY_ID, name, draftSettings)
            open(Tab.SERVER, false, 0, null)
        } else {
            // A store exception counts as failure, so it reaches the same message as a null
            // result.
            val created = runCatching {
                ZombieAiPresetStore.create(name, draftSettings, ClientPresetState.localActorName())
            }.getOrNull()
            if (created != null) {
                ClientPresetState.showMessage(Component.literal("Saved local preset '$name'."), true)
                open(Tab.LOCAL, false, 0, created.id)
            } else {
                ClientPresetState.showMessage(Component.literal("Could not save the preset; the local limit may be reached."), false)
            }
        }
    }

    private fun saveCurrent() {
        minecraft?.czaiSetScreen(PresetNameScreen(this, Component.literal("Save Current World Settings"), "Current world settings") { name ->
            ClientNetwork.presetAction(if (tab == Tab.SERVER) PresetAction.SAVE_WORLD_SERVER else PresetAction.SAVE_WORLD_LOCAL, EMPTY_ID, name, worldSettings)
            open(tab, false, 0, null)
        })
    }

    private fun applyPreset(summary: ZombieAiPresetSummary) {
        if (tab == Tab.SERVER) {
            // Only the id and name are sent, so the server supplies the settings for a server
            // preset.
            ClientNetwork.presetAction(PresetAction.APPLY_SERVER, summary.id, summary.name)
        } else {
            // Only non-trashed local presets are looked up. A missing one produces a built failure
            // result that goes through the same receiveResult path as server replies.
            ZombieAiPresetStore.findPreset(summary.id, false)?.let {
                ClientNetwork.presetAction(PresetAction.APPLY_LOCAL, it.id, it.name, it.settings)
            } ?: ClientPresetState.receiveResult(PresetOperationResultPayload(false, false, true, false, "That local preset no longer exists or is in Trash."))
        }
    }

    private fun edit(summary: ZombieAiPresetSummary) {
        // Edit is offered only outside Trash, so this guard covers calls made from anywhere else.
        if (trash) return
        if (tab == Tab.SERVER) {
            // Editing a server preset is only requested here; nothing on this screen opens an
            // editor for it.
            ClientNetwork.presetAction(PresetAction.EDIT_SERVER, summary.id, summary.name)
            return
        }
        val preset = ZombieAiPresetStore.findPreset(summary.id, false) ?: run {
            ClientPresetState.showMessage(Component.literal("That local preset no longer exists."), false)
            return
        }
        minecraft?.czaiSetScreen(WorldSettingsScreen.existingPreset(this, preset.settings) { settings ->
            val changed = runCatching { ZombieAiPresetStore.updateSettings(preset.id, false, settings, ClientPresetState.localActorName()) }.getOrDefault(false)
            ClientPresetState.showMessage(Component.literal(if (changed) "Updated local preset '${preset.name}'." else "Could not update that local preset."), changed)
        })
    }

    private fun rename(summary: ZombieAiPresetSummary) {
        minecraft?.czaiSetScreen(PresetNameScreen(this, Component.literal("Rename Preset"), summary.name) { name ->
            if (tab == Tab.LOCAL) {
                // The Trash flag is passed on, so presets in Trash can also be renamed.
                if (!runCatching { ZombieAiPresetStore.rename(summary.id, trash, name, ClientPresetState.localActorName()) }.getOrDefault(false)) {
                    ClientPresetState.showMessage(Component.literal("Could not rename the local preset."), false)
                }
            } else {
                ClientNetwork.presetAction(PresetAction.RENAME, summary.id, name)
            }
            // The selection is kept, so the list reopens on the page that holds the renamed
            // preset.
            open(tab, trash, requestedPage, summary.id)
        })
    }

    private fun mutate(summary: ZombieAiPresetSummary, action: PresetAction) {
        // A server change is sent as a request, and the screen reopens below without waiting for
        // the reply.
        if (tab == Tab.SERVER) ClientNetwork.presetAction(action, summary.id, summary.name)
        else {
            val changed = runCatching {
                when (action) {
                    PresetAction.MOVE_UP -> ZombieAiPresetStore.move(summary.id, trash, -1, ClientPresetState.localActorName())
                    PresetAction.MOVE_DOWN -> ZombieAiPresetStore.move(summary.id, trash, 1, ClientPresetState.localActorName())
                    PresetAction.TRASH -> ZombieAiPresetStore.moveToTrash(summary.id, ClientPresetState.localActorName())
                    PresetAction.RESTORE -> ZombieAiPresetStore.restore(summary.id, ClientPresetState.localActorName())
                    // Any other action falls through to false and shows the storage failure
                    // message.
                    PresetAction.DELETE -> ZombieAiPresetStore.deletePermanently(summary.id, ClientPresetState.localActorName())
                    else -> false
                }
            }.getOrDefault(false)
            if (!changed) ClientPresetState.showMessage(Component.literal("Could not update local preset storage."), false)
        }
        // Only moves keep the selection, so the page follows the moved row. After trash, restore
        // or delete the preset leaves this list, so the selection is cleared.
        open(tab, trash, requestedPage, if (action == PresetAction.MOVE_UP || action == PresetAction.MOVE_DOWN) summary.id else null)
    }

    private fun copy(summary: ZombieAiPresetSummary) {
        if (tab == Tab.SERVER) ClientNetwork.presetAction(PresetAction.DOWNLOAD_TO_CLIENT, summary.id, summary.name)
        else ZombieAiPresetStore.findPreset(summary.id, false)?.let {
            // The local preset's own id goes along with CREATE_SERVER; a local preset that no
            // longer exists makes this do nothing.
            ClientNetwork.presetAction(PresetAction.CREATE_SERVER, it.id, it.name, it.settings)
        }
    }

    private fun confirmDelete(summary: ZombieAiPresetSummary) {
        minecraft?.czaiSetScreen(ConfirmScreen({ confirmed ->
            if (confirmed) mutate(summary, PresetAction.DELETE)
            else minecraft?.czaiSetScreen(this)
        }, Component.literal("Permanently delete this preset?"), Component.literal("${summary.name} (${summary.id})")))
    }

    private fun open(target: Tab, targetTrash: Boolean, page: Int, selected: UUID?) {
        // The live text of the name field wins over draftName, so a name typed on the New tab
        // carries over to other tabs.
        minecraft?.czaiSetScreen(PresetManagerScreen(parent, worldSettings, remote, target, targetTrash, page, selected, draftSettings, nameField?.value ?: draftName))
    }

    /**
     * Rebuilds with the same tab, page and selection, so a list built again from storage or from
     * the server cache keeps the user's place.
     */
    fun refreshFromStorage() {
        open(tab, trash, requestedPage, selectedId)
    }

    override fun onClose() {
        minecraft?.czaiSetScreen(parent)
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    override fun isPauseScreen(): Boolean = false

    override fun extractRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partialTick: Float) {
        graphics.centeredText(font, title, width / 2, 9, 0xFFFFFFFF.toInt())
        if (tab == Tab.NEW) {
            graphics.centeredText(font, Component.literal("Preset name"), width / 2, 61, 0xFFA0A0A0.toInt())
            graphics.centeredText(font, Component.literal("Duplicate names are allowed; every preset has its own UUID."), width / 2, 170, 0xFFA0A0A0.toInt())
        } else if (currentListEmpty) {
            graphics.centeredText(font, Component.literal(if (trash) "Trash is empty." else "No presets saved here yet."), width / 2, 92, 0xFFA0A0A0.toInt())
        }
        // The text is drawn before the widgets, so any overlap is covered by the buttons.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick)
    }

    private data class Action(val label: String, val tooltip: String? = null, val run: () -> Unit)

    private enum class Tab { LOCAL, SERVER, NEW }

    companion object {
        /**
         * Passed as the id for requests that have no existing preset to refer to.
         */
        private val EMPTY_ID = UUID(0L, 0L)
        /**
         * Times are shown in this machine's default time zone.
         */
        private val METADATA_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z").withZone(ZoneId.systemDefault())
        private const val DEFAULT_NAME = "New Zombie AI preset"

        fun create(parent: Screen?, worldSettings: ZombieAiSettings): Screen {
            // The same normalized snapshot becomes both the world settings for saves and the first
            // draft on the New tab.
            val captured = worldSettings.normalized()
            val minecraft = Minecraft.getInstance()
            val remote = isHostedOnAnotherDevice(minecraft)
            return PresetManagerScreen(parent, captured, remote, Tab.LOCAL, false, 0, null, captured, DEFAULT_NAME)
        }

        // A server address matching one of this machine's interfaces counts as local
        private fun isHostedOnAnotherDevice(minecraft: Minecraft): Boolean {
            // A built-in server and any address that cannot be read count as local, so no Server
            // tab is shown for them.
            if (minecraft.hasSingleplayerServer()) return false
            val address = (minecraft.connection?.connection?.remoteAddress as? InetSocketAddress)?.address ?: return false
            // Wildcard and loopback addresses always belong to this machine, so interfaces are
            // only scanned for other addresses.
            if (address.isAnyLocalAddress || address.isLoopbackAddress) return false
            try {
                val interfaces = NetworkInterface.getNetworkInterfaces()
                while (interfaces != null && interfaces.hasMoreElements()) {
                    val addresses = interfaces.nextElement().inetAddresses
                    while (addresses.hasMoreElements()) if (address == addresses.nextElement()) return false
                }
            } catch (_: SocketException) {
                // Interfaces could not be listed; the host is treated as remote
            }
            return true
        }

        fun metadataTooltip(summary: ZombieAiPresetSummary): Component {
            val unavailable = "Could not be verified"
            // UNKNOWN_TIMESTAMP takes the "Could not be verified" text instead of being formatted
            // as a date.
            val created = if (summary.createdAtEpochMillis == ZombieAiPreset.UNKNOWN_TIMESTAMP) unavailable else METADATA_TIME.format(Instant.ofEpochMilli(summary.createdAtEpochMillis))
            val edited = if (summary.lastEditedAtEpochMillis == ZombieAiPreset.UNKNOWN_TIMESTAMP) unavailable else METADATA_TIME.format(Instant.ofEpochMilli(summary.lastEditedAtEpochMillis))
            return Component.literal(
                "Created: $created\nLast edited: $edited\nLast editor: ${summary.lastEditedBy}\nHistory: ${if (summary.historyVerified) "Verified" else unavailable}\nIntegrity: ${if (summary.checksumVerified) "Verified" else "Checksum mismatch"}"
            )
        }

        /**
         * The stride is one more than the height, which leaves the 1-pixel gap between rows.
         */
        private const val PRESET_ROW_HEIGHT = 27
        private const val PRESET_ROW_STRIDE = 28
    }
}
