package xaero.hud.minimap.element.render.over;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;

import xaero.hud.minimap.element.render.MinimapElementRenderInfo;

/**
 * Stand-in for Xaero's Minimap handler of the elements drawn over the map: prepareRender keeps the
 * frame's view (rotation as ps/pc, zoom, view size, shape). The stand-in has no such elements
 * (waypoints and the like), so beforeRender and afterRender draw nothing of their own.
 */
public class MinimapElementOverMapRendererHandler {
    private double ps;
    private double pc;
    private double zoom;
    private int specW;
    private int specH;
    private int halfViewW;
    private int halfViewH;
    private boolean circle;
    private float minimapScale;

    public void prepareRender(double ps, double pc, double zoom, int specW, int specH, int halfViewW, int halfViewH,
            boolean circle, float minimapScale) {
        this.ps = ps;
        this.pc = pc;
        this.zoom = zoom;
        this.specW = specW;
        this.specH = specH;
        this.halfViewW = halfViewW;
        this.halfViewH = halfViewH;
        this.circle = circle;
        this.minimapScale = minimapScale;
    }

    public void beforeRender(GuiGraphics guiGraphics, MinimapElementRenderInfo renderInfo,
            MultiBufferSource.BufferSource bufferSource) {
    }

    public void afterRender(GuiGraphics guiGraphics, MinimapElementRenderInfo renderInfo,
            MultiBufferSource.BufferSource bufferSource) {
    }
}
