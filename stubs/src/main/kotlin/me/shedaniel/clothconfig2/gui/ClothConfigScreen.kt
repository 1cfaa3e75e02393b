// Stand-in for Cloth Config's ClothConfigScreen (written from this project's callers; not the real class).
package me.shedaniel.clothconfig2.gui

import me.shedaniel.clothconfig2.api.ConfigCategory
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier

/**
 * A config screen: a tab button per category (when tabs show), a widget and a reset button per entry of the
 * selected category, then Cancel and Save. Save stores every entry, runs the saving runnable and returns to [parent]
 * (the stand-in never asks for a confirmation first).
 */
open class ClothConfigScreen(
    val parent: Screen?,
    title: Component,
    private val categories: Map<Component, ConfigCategory>,
    val backgroundLocation: Identifier,
) : Screen(title) {
    /** Where the entry list is laid out. */
    class ListWidget(var width: Int = 0, var height: Int = 0, var top: Int = 0, var bottom: Int = 0) {
        fun updateSize(width: Int, height: Int, top: Int, bottom: Int) {
            this.width = width
            this.height = height
            this.top = top
            this.bottom = bottom
        }
    }

    val listWidget = ListWidget()
    private var alwaysShowTabs = false
    private var confirmSave = true
    private var savingRunnable: Runnable? = null
    private var selected = categories.values.firstOrNull()

    val isShowingTabs: Boolean get() = alwaysShowTabs || categories.size > 1

    fun setAlwaysShowTabs(show: Boolean) { alwaysShowTabs = show }
    fun setConfirmSave(confirm: Boolean) { confirmSave = confirm }
    fun setSavingRunnable(runnable: Runnable) { savingRunnable = runnable }

    override fun func_231160_c_() {
        val top = if (isShowingTabs) 70 else 30
        listWidget.updateSize(width, height, top, height - 32)
        if (isShowingTabs) {
            val tabWidth = (width - 20) / maxOf(1, categories.size)
            categories.values.forEachIndexed { index, category ->
                addRenderableWidget(Button(10 + index * tabWidth, 40, tabWidth, 20, category.name) {
                    selected = category
                    rebuildWidgets()
                }).active = category !== selected
            }
        }
        val entries = selected?.entries.orEmpty()
        entries.forEachIndexed { index, entry ->
            val y = top + index * 24
            addRenderableWidget(entry.widget(font, width / 2 - 155, y, 240))
            addRenderableWidget(Button(width / 2 + 90, y, 65, 20, Component.literal("Reset ").append(entry.fieldName)) {
                entry.reset()
                rebuildWidgets()
            })
        }
        addRenderableWidget(Button(width / 2 - 155, height - 26, 150, 20, Component.literal("Cancel")) { onClose() })
        val all = categories.values.flatMap { it.entries }
        addRenderableWidget(Button(width / 2 + 5, height - 26, 150, 20, Component.literal("Save")) {
            all.forEach { it.save() }
            savingRunnable?.run()
            minecraft?.setScreen(parent)
        })
    }

    override fun func_231175_as__() {
        minecraft?.setScreen(parent)
    }
}
