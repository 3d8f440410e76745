/*
 * Hooks Xaero's minimap renderer so that, before renderMinimap draws anything, WorldBorderOverlay
 * receives that frame's screen position, size, scale and size argument. With remap = false, the
 * target is matched by the exact name and descriptor written here.
 */
package com.elralio.xaero_border_view.mixin;

import com.elralio.xaero_border_view.client.map.WorldBorderOverlay;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.common.minimap.render.MinimapRenderer;

@Mixin(value = MinimapRenderer.class, remap = false)
public abstract class MinimapRendererMixin {

    /**
     * Marks the minimap data fresh at the start of every minimap frame, with its screen rectangle.
     */
    @Inject(method = "renderMinimap(Lnet/minecraft/client/gui/GuiGraphics;IIIIDI)V", at = @At("HEAD"), remap = false)
    private void captureMinimapTransform(GuiGraphics guiGraphics, int x, int y, int width, int height,
                                         double scale, int size, CallbackInfo ci) {
        // The injection is not cancellable, so Xaero's own drawing always runs after this call.
        WorldBorderOverlay.captureMinimapTransform(x, y, width, height, scale, size);
    }
}
