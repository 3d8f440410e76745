/*
 * Mixes into the minimap mod's over-map element renderer so the world border can be drawn onto the
 * minimap. Three hooks each run when a handler method returns, and all three only forward data to
 * WorldBorderOverlay through static calls. The prepareRender hook passes the clip size and shape,
 * and the beforeRender hook passes the render position along with the handler's ps, pc and zoom.
 * The afterRender hook then asks the overlay to draw, using whatever those earlier captures
 * stored.
 */
package com.elralio.xaero_border_view.mixin;

import com.elralio.xaero_border_view.client.map.WorldBorderOverlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.hud.minimap.element.render.MinimapElementRenderInfo;
import xaero.hud.minimap.element.render.over.MinimapElementOverMapRendererHandler;

/**
 * With remap set to false, target and member names are used exactly as written, because they
 * belong to the minimap mod rather than to Minecraft.
 */
@Mixin(value = MinimapElementOverMapRendererHandler.class, remap = false)
public abstract class MinimapOverMapMatrixMixin {

    /**
     * Shadowed fields give read access to the handler instance's own state; ps, pc and zoom are
     * read in the beforeRender hook, where they are not parameters.
     */
    @Shadow private double ps;
    @Shadow private double pc;
    @Shadow private double zoom;
    @Shadow private int specW;
    @Shadow private int specH;
    @Shadow private int halfViewW;
    @Shadow private int halfViewH;
    @Shadow private boolean circle;

    /**
     * The descriptor DDDIIIIZF matches the parameter list below, ending in the float minimapScale,
     * which is not forwarded.
     */
    @Inject(method = "prepareRender(DDDIIIIZF)V", at = @At("RETURN"), remap = false)
    private void captureClipBounds(double ps, double pc, double zoom, int specW, int specH,
                                   int halfViewW, int halfViewH, boolean circle, float minimapScale, CallbackInfo ci) {
        WorldBorderOverlay.captureClipBounds(specW, specH, halfViewW, halfViewH, circle);
    }

    /**
     * Capture the minimap-to-screen projection before over-map elements render.
     */
    @Inject(
            method = "beforeRender(Lnet/minecraft/client/gui/GuiGraphics;Lxaero/hud/minimap/element/render/MinimapElementRenderInfo;Lnet/minecraft/client/renderer/MultiBufferSource$BufferSource;)V",
            at = @At("RETURN"),
            remap = false
    )
    private void captureOverMapProjection(GuiGraphics guiGraphics,
                                          MinimapElementRenderInfo renderInfo,
                                          MultiBufferSource.BufferSource bufferSource,
                                          CallbackInfo ci) {
        // Both checks are needed because renderPos.x and renderPos.z are read below.
        if (renderInfo == null || renderInfo.renderPos == null) return;

        Minecraft mc = Minecraft.getInstance();
        // With no player loaded, nothing is projected and the previously stored projection is left
        // unchanged.
        if (mc.player == null) return;

        double dimDiv = 1.0;

        WorldBorderOverlay.setMinimapProjection(
                renderInfo.renderPos.x, renderInfo.renderPos.z, dimDiv,
                ps, pc, zoom
        );
    }

    /**
     * Draw border directly to screen after all over-map elements have rendered.
     */
    @Inject(
            method = "afterRender(Lnet/minecraft/client/gui/GuiGraphics;Lxaero/hud/minimap/element/render/MinimapElementRenderInfo;Lnet/minecraft/client/renderer/MultiBufferSource$BufferSource;)V",
            at = @At("RETURN"),
            remap = false
    )
    private void drawWorldBorderAfterOverMap(GuiGraphics guiGraphics,
                                             MinimapElementRenderInfo renderInfo,
                                             MultiBufferSource.BufferSource bufferSource,
                                             CallbackInfo ci) {
        // Runs after every over-map element has rendered, so the border is drawn on top of them.
        WorldBorderOverlay.drawMinimapOverlay(guiGraphics);
    }
}
