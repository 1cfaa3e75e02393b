/*
 * Builds the screen for the mod's operational settings: audit logging, preset storage and
 * transfers, and snapshot history. Edits go into an OperationalSettingsDraft that is seeded from
 * the current CzaiModConfig snapshot, and OperationalSettingsOptions supplies the option lists
 * whose bindings read and write that draft. The three category builders only arrange those lists
 * into named groups. On save, the draft is written back through CzaiModConfig.save, and the
 * outcome is reported through ClientPresetState.
 */
package evrelia.mods.configurablezombieai.configui.yacl

import dev.isxander.yacl3.api.ConfigCategory
import dev.isxander.yacl3.api.Option
import dev.isxander.yacl3.api.OptionGroup
import dev.isxander.yacl3.api.YetAnotherConfigLib
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.Screen
import evrelia.mods.configurablezombieai.client.ClientPresetState
import evrelia.mods.configurablezombieai.client.czaiSetScreen
import evrelia.mods.configurablezombieai.config.CzaiModConfig
import evrelia.mods.configurablezombieai.configui.yacl.YaclUiComponents.text

object YaclOperationalSettingsScreenFactory {
    fun create(parent: Screen?): Screen {
        // The draft is taken once, when the screen is created, so edits touch only this copy until
        // save succeeds.
        val draft = OperationalSettingsDraft(CzaiModConfig.snapshot())
        val options = OperationalSettingsOptions(draft)
        return YetAnotherConfigLib.createBuilder()
            .title(text("CZAI Mod Settings"))
            .category(loggingCategory(options))
            .category(presetsCategory(options))
            .category(snapshotsCategory(options))
            .save {
                // Saving builds a fresh snapshot from the draft; a false result means
                // CzaiModConfig rejected it, and nothing else on this screen validates values.
                val success = CzaiModConfig.save(draft.snapshot())
                // A message is shown on both outcomes, and the flag passed with it tells
                // ClientPresetState whether the save succeeded.
                ClientPresetState.showMessage(
                    text(
                        if (success) {
                            "Saved CZAI mod settings."
                        } else {
                            "Fix invalid configuration values before saving."
                        }
                    ),
                    success
                )
                // On failure the editor stays open with the draft intact, so the user can correct
                // the values and save again; on success it returns to the caller's screen.
                if (success) {
                    Minecraft.getInstance().czaiSetScreen(parent)
                }
            }
            .build()
            .generateScreen(parent)
    }

    /**
     * The lifecycle group starts collapsed, which keeps the destination and format group on top as
     * the first thing shown.
     */
    private fun loggingCategory(options: OperationalSettingsOptions): ConfigCategory =
        ConfigCategory.createBuilder()
            .name(text("Audit Logging"))
            .tooltip(text("Choose what is logged and how audit entries are formatted."))
            .group(group("Destination and format", "Configure where audit entries are written and how they look.", options.destinationAndFormat))
            .group(group("Preset lifecycle events", "Select which preset-management actions should produce audit entries.", options.presetLifecycle, collapsed = true))
            .build()

    /**
     * The storage group passes a null description, so the group helper leaves its description
     * unset.
     */
    private fun presetsCategory(options: OperationalSettingsOptions): ConfigCategory =
        ConfigCategory.createBuilder()
            .name(text("Preset Storage and Transfers"))
            .tooltip(text("Set storage capacity and server/client transfer policy."))
            .group(group("Storage", null, options.storage))
            .group(group("Server transfers", "Permissions and rolling per-minute rate limits.", options.transfers))
            .build()

    /**
     * Snapshot options are added straight to the category without a group, so they appear
     * ungrouped.
     */
    private fun snapshotsCategory(options: OperationalSettingsOptions): ConfigCategory =
        ConfigCategory.createBuilder()
            .name(text("Snapshot History"))
            .tooltip(text("Control the immutable per-world safety history."))
            .options(options.snapshotHistory)
            .build()

    /**
     * Wraps option lists as a named group and sets a description only when descriptionText is
     * non-null.
     */
    private fun group(
        name: String,
        descriptionText: String?,
        options: List<Option<*>>,
        collapsed: Boolean = false
    ): OptionGroup = OptionGroup.createBuilder()
        .name(text(name))
        .options(options)
        .collapsed(collapsed)
        .apply { descriptionText?.let { description(YaclUiComponents.description(it)) } }
        .build()
}
