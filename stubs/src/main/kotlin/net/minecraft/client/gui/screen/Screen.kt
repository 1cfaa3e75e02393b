// Stand-in for Forge 1.16's Screen: older name of the current Screen stand-in.
package net.minecraft.client.gui.screen

typealias Screen = net.minecraft.client.gui.screens.Screen
