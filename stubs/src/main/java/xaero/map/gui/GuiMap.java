package xaero.map.gui;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

import xaero.map.WorldMapSession;
import xaero.map.world.MapDimension;

/**
 * Stand-in for Xaero's World Map screen (not its renderer): a plain ground and the highlighted chunks.
 * A world position lands at the window centre plus (position / dimension divisor - camera) * scale,
 * divided by the screen scale.
 */
public class GuiMap extends Screen {
    private static final int GROUND = 0xFF4E5D44;

    private final double cameraX;
    private final double cameraZ;
    private final double scale;
    private final double screenScale;
    /** The stand-in shows the player's own dimension, so its divisor is 1. */
    private final double prevPlayerDimDiv = 1.0;

    public GuiMap(double cameraX, double cameraZ, double scale) {
        this.cameraX = cameraX;
        this.cameraZ = cameraZ;
        this.scale = scale;
        this.screenScale = Minecraft.getInstance().getWindow().getGuiScale();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, guiGraphics.guiWidth(), guiGraphics.guiHeight(), GROUND);
        Minecraft mc = Minecraft.getInstance();
        WorldMapSession session = WorldMapSession.getCurrentSession();
        if (session == null || mc.level == null) {
            return;
        }
        MapDimension dimension = session.getMapProcessor().getMapWorld().getCurrentDimension();
        Window window = mc.getWindow();
        PoseStack pose = guiGraphics.pose();
        pose.pushPose();
        pose.scale((float) (1 / screenScale), (float) (1 / screenScale), 1);
        pose.translate(window.getWidth() / 2.0, window.getHeight() / 2.0, 0);
        pose.scale((float) scale, (float) scale, 1);
        pose.translate(-cameraX, -cameraZ, 0);
        pose.scale((float) (1 / prevPlayerDimDiv), (float) (1 / prevPlayerDimDiv), 1);
        double halfW = window.getWidth() / 2.0 / scale;
        double halfH = window.getHeight() / 2.0 / scale;
        int minCX = (int) Math.floor((cameraX - halfW) * prevPlayerDimDiv / 16);
        int maxCX = (int) Math.floor((cameraX + halfW) * prevPlayerDimDiv / 16);
        int minCZ = (int) Math.floor((cameraZ - halfH) * prevPlayerDimDiv / 16);
        int maxCZ = (int) Math.floor((cameraZ + halfH) * prevPlayerDimDiv / 16);
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                int[] colors = dimension.getChunkHighlightColors(mc.level.dimension(), cx, cz);
                if (colors != null) {
                    // Highlights are laid over the ground at half their own opacity.
                    guiGraphics.fill(cx * 16, cz * 16, cx * 16 + 16, cz * 16 + 16,
                            ((colors[0] >>> 25) << 24) | (colors[0] & 0xFFFFFF));
                }
            }
        }
        pose.popPose();
    }
}
