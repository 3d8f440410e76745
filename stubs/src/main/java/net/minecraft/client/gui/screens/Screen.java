package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;

/** Stand-in for Minecraft's screen: a plain screen draws nothing. */
public class Screen {
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }
}
