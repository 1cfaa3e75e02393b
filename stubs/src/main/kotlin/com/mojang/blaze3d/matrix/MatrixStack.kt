// Stand-in for Forge 1.16's MatrixStack: older name of what the draw calls take now, the GuiGraphicsExtractor stand-in.
package com.mojang.blaze3d.matrix

typealias MatrixStack = net.minecraft.client.gui.GuiGraphicsExtractor
