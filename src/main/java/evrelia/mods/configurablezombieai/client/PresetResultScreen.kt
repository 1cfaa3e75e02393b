/*
 * Shows a centred modal reporting whether a preset override succeeded, drawn over the screen it
 * was opened from. The layout pass sizes the panel from the wrapped message and adds either one OK
 * button or OK plus Undo, and rendering reuses the geometry stored there. Both buttons return to
 * the parent screen, and Undo also sends a snapshot-restore preset action through ClientNetwork.
 */
package evrelia.mods.configurablezombieai.client

import com.mojang.blaze3d.matrix.MatrixStack
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import net.minecraft.client.gui.screen.Screen
import net.minecraft.client.gui.widget.button.Button
import net.minecraft.util.IReorderingProcessor
import net.minecraft.util.text.StringTextComponent
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.api.distmarker.OnlyIn
import evrelia.mods.configurablezombieai.config.ZombieAiSettings
import evrelia.mods.configurablezombieai.network.PresetAction
import evrelia.mods.configurablezombieai.network.ClientNetwork

/**
 * Modal showing the result of a preset override, optionally offering to undo it.
 */
@OnlyIn(Dist.CLIENT)
class PresetResultScreen private constructor(
    private val parent: Screen?,
    private val success: Boolean,
    private val allowUndo: Boolean,
    private val resultMessage: String
) : Screen(StringTextComponent(if (success) "Preset Override Result" else "Preset Override Failed")) {
    private var panelLeft = 0
    private var panelTop = 0
    private var panelWidth = 0
    private var panelHeight = 0
    private var lines: List<IReorderingProcessor> = emptyList()

    override fun func_231160_c_() {
        val maxWidth = 380
        // Width is capped at 380 and keeps an 18-pixel margin on each side; a 300-wide screen
        // gives 264, and the text then wraps at 240.
        panelWidth = min(maxWidth, field_230708_k_ - 36)
        lines = field_230712_o_.func_238425_b_(StringTextComponent(resultMessage), panelWidth - 24)
        // Height is 62 plus 10 per line with a floor of 94: three lines give 94 and five give 112.
        // Text starts 30 below the top, so the button row sits 5 pixels under the last line.
        panelHeight = max(94, 62 + lines.size * 10)
        panelLeft = (field_230708_k_ - panelWidth) / 2
        panelTop = (field_230709_l_ - panelHeight) / 2
        val buttonY = panelTop + panelHeight - 27
        if (allowUndo) {
            // OK spans centre-104 to centre-4 and Undo spans centre+4 to centre+104, leaving an
            // 8-pixel gap.
            func_230480_a_(Button(panelLeft + panelWidth / 2 - 104, buttonY, 100, 20, StringTextComponent("OK")) { func_231175_as__() })
            func_230480_a_(Button(panelLeft + panelWidth / 2 + 4, buttonY, 100, 20, StringTextComponent("Undo")) { undoOverride() })
        } else {
            func_230480_a_(Button(panelLeft + panelWidth / 2 - 50, buttonY, 100, 20, StringTextComponent("OK")) { func_231175_as__() })
        }
    }

    private fun undoOverride() {
        // Leaves this modal before sending the restore request.
        field_230706_i_!!.func_147108_a(parent)
        ClientNetwork.presetAction(PresetAction.RESTORE_SNAPSHOT, EMPTY_ID, "snapshot", ZombieAiSettings.DEFAULT)
    }

    override fun func_231175_as__() {
        field_230706_i_!!.func_147108_a(parent)
    }

    override fun func_231177_au__() = false

    override fun func_230430_a_(matrices: MatrixStack, mouseX: Int, mouseY: Int, partialTicks: Float) {
        // The parent is drawn as the backdrop with mouse position -1,-1, so the pointer lies
        // outside its area, and a translucent black layer then dims it.
        parent?.func_230430_a_(matrices, -1, -1, partialTicks)
        func_238467_a_(matrices, 0, 0, field_230708_k_, field_230709_l_, 0x77000000)
        val border = if (success) 0xFF55CC66.toInt() else 0xFFDD5555.toInt()
        val titleColor = if (success) 0xFF55FF55.toInt() else 0xFFFF7777.toInt()
        // The border is one pixel wider on each side than the gradient panel drawn over it.
        func_238467_a_(matrices, panelLeft - 1, panelTop - 1, panelLeft + panelWidth + 1, panelTop + panelHeight + 1, border)
        func_238468_a_(matrices, panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, 0xFF222A25.toInt(), 0xFF101512.toInt())
        func_238472_a_(matrices, field_230712_o_, field_230704_d_, field_230708_k_ / 2, panelTop + 10, titleColor)
        var y = panelTop + 30
        lines.forEach { line ->
            field_230712_o_.func_238407_a_(matrices, line, (field_230708_k_ - field_230712_o_.func_243245_a(line)) / 2.0f, y.toFloat(), 0xFFE0E0E0.toInt())
            y += 10
        }
        // Runs last so the buttons draw over the panel.
        super.func_230430_a_(matrices, mouseX, mouseY, partialTicks)
    }

    companion object {
        private val EMPTY_ID = UUID(0L, 0L)

        fun create(parent: Screen?, success: Boolean, allowUndo: Boolean, message: String): Screen =
            PresetResultScreen(parent, success, allowUndo, message)
    }
}
