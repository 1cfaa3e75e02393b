// Stand-in for Forge 1.16's Button: older name of the current Button stand-in.
package net.minecraft.client.gui.widget.button

typealias Button = net.minecraft.client.gui.components.Button
